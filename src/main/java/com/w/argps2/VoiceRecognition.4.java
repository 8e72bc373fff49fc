package com.w.argps2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import com.w.driving.DrivingDirectionsFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceRecognition extends MapActivity implements
		TextToSpeech.OnInitListener, View.OnClickListener,
		DrivingDirections.IDirectionsListener {
	private SharedPreferences SPH;
	private SharedPreferences.Editor SPHEditor;
	private SharedPreferences.Editor SPSEditor;
	private boolean countryCodeOkFlag;
	public GeoPoint endPoint;
	private List<ListItem> inputAddresses;
	private String locLan;
	private ListView mList;
	private TextView mTex_Cur_Location;
	private DrivingDirections.Mode mode;
	private GeoPoint startPoint;
	private String target_name;
	private String countryCode = "";
	private String navMode = "DRIVING";
	private String leftDriveStr = "";
	private String cmdLanStr = "";
	private String voiceCmdLanStr = "";
	private int countryCodeChkCnt = 0;
	private boolean lastKnownPos = false;
	private String screenMode = "V";
	private String ntCountryCode = "";
	private FavAddrDatabaseHelper mDatabase = null;
	private SQLiteDatabase mDB = null;
	private boolean samePointFlag = false;

	/**
	 * Opens the InputEdit screen (request code 4567) with the address of the
	 * row whose button was tapped.
	 */
	public void btnEditClick(View v) {
		// Map the clicked button back to its row...
		int addr_pos = mList.getPositionForView((View) v.getParent());
		// The row is mapped back from the button's parent view, so the button must sit directly
		// inside the row layout.
		addrListItem item = (addrListItem) mList
				.getItemAtPosition(addr_pos);
		String addrName = item.addr;

		// ...and open the edit screen with that address pre-filled.
		Intent intent = new Intent().setClass(VoiceRecognition.this,
				InputEdit.class);
		intent.putExtra("editAddr", addrName);
		startActivityForResult(intent, 4567);
	}

	/**
	 * Same idea as {@link #btnEditClick}, but the selected address is passed
	 * to the My-Favourites screen (MyFavInput), along with the GPS point of
	 * the address. The point comes from one of several sources depending on
	 * how the list was filled:
	 * <ul>
	 *   <li>fromMyloc  – the stored current-location point;</li>
	 *   <li>fromADH    – the coordinates saved in the address history;</li>
	 *   <li>otherwise  – geocoding of the row's address.</li>
	 * </ul>
	 * If no point is found, a toast is shown instead.
	 */
	public void btnFavClick(View v) {
		int fav_pos = mList.getPositionForView((View) v.getParent());
		addrListItem item = (addrListItem) mList
				.getItemAtPosition(fav_pos);
		String addrName = item.addr;

		Intent intent = new Intent().setClass(VoiceRecognition.this,
				MyFavInput.class);
		// A trailing space is appended to the address handed to the favourites screen, which the
		// lookup in btnNavClick matches with its second query argument.
		intent.putExtra("editAddr", addrName + " ");

		GeoPoint favPointTmp = null;
		/* Attach coordinates from fromMyloc / fromADH / geocoding */
		if (fromMyloc)
		{
			// The stored current-location point applies only when the row still shows that same
			// address.
			if (fromMylocAddr != null && addrName.equals(fromMylocAddr))
			{
				intent.putExtra("favPointLat", Integer.toString(fromMylocLat));
				intent.putExtra("favPointLon", Integer.toString(fromMylocLon));
				favPointTmp = new GeoPoint(fromMylocLat, fromMylocLon);
			}
		}
		else if (fromADH)
		{
			int ADH_no = SPH.getInt("ADH_no", 0);
			if (ADH_no > 0) {
				// History slots are numbered 1..ADH_no oldest first, while the list shows them
				// newest first, so row fav_pos maps to slot ADH_no - fav_pos; e.g. with ADH_no 5,
				// row 0 is slot 5 and row 4 is slot 1.
				String ADH_tmp = SPH.getString("ADH_"
						+ (ADH_no - fav_pos), null);
				String ADLAT_tmp = SPH.getString("ADLAT_"
						+ (ADH_no - fav_pos), null);
				String ADLON_tmp = SPH.getString("ADLON_"
						+ (ADH_no - fav_pos), null);
				if (ADH_tmp != null && ADLAT_tmp != null && ADLON_tmp != null) {
					// The stored name must match the row text, so a list that no longer mirrors
					// the history yields no point rather than the wrong one.
					if (item.addr.equals(ADH_tmp)) {
						intent.putExtra("favPointLat", ADLAT_tmp);
						intent.putExtra("favPointLon", ADLON_tmp);
						favPointTmp = new GeoPoint(Integer
								.valueOf(ADLAT_tmp), Integer
								.valueOf(ADLON_tmp));
					}
				}
			}
		}
		else // get target geo point
		{
			favPointTmp = getGeoPointByAddress(addrName);
			if (favPointTmp != null) {
				intent.putExtra("favPointLat", Integer.toString(favPointTmp
						.getLatitudeE6()));
				intent.putExtra("favPointLon", Integer.toString(favPointTmp
						.getLongitudeE6()));
			}
		}
		// The favourites screen opens only with a point attached; otherwise the user sees a toast.
		if (favPointTmp != null) {
			startActivity(intent);
		} else {
			LayoutInflater t_inflater = getLayoutInflater();
			View toastRoot = t_inflater.inflate(R.layout.customtoast, null);
			TextView tv = (TextView) toastRoot.findViewById(R.id.toasttext);
			Toast toast = new Toast(VoiceRecognition.this);
			tv.setText("GPS point not found !!");
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private boolean fromMyloc = false;
	private int fromMylocLat = 0;
	private int fromMylocLon = 0;
	private String fromMylocAddr = null;

	private boolean fromADH = false;
	private boolean fromMyFav = false;

	/**
	 * Starts navigation to the address of the tapped row. Navigation is only
	 * offered in the TW area. The destination point is taken from the stored
	 * current-location point, the address history, the favourites database,
	 * or, failing those and with a network connection, from geocoding. On
	 * success:
	 * <ul>
	 *   <li>the destination is appended to the address history (at most 20
	 *       entries, the oldest is dropped) and the list is refreshed;</li>
	 *   <li>if only the last known position is available, dialog 2 is
	 *       shown;</li>
	 *   <li>otherwise AROMS2 is started, or, in "GNAV" screen mode,
	 *       topService and the Google Maps navigation activity.</li>
	 * </ul>
	 * Otherwise a toast explains why navigation is not possible.
	 */
	public void btnNavClick(View v) {
		String dirflgStr;

		int position = mList.getPositionForView((View) v.getParent());
		countryCodeChkCnt = 0;
		// The current-location text still showing the GPS prompt means no position fix yet, so
		// navigation cannot start.
		if (mTex_Cur_Location.getText().equals(
				getString(R.string.gps_pos_prompt))) {
			LayoutInflater t_inflater = getLayoutInflater();
			View toastRoot = t_inflater.inflate(R.layout.customtoast, null);
			TextView tv = (TextView) toastRoot.findViewById(R.id.toasttext);
			Toast toast = new Toast(VoiceRecognition.this);
			tv.setText(getString(R.string.no_gps_prompt));
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {

			// A country code from the network is the fallback when none has been set from
			// location.
			if (countryCode.equals("")) {
				countryCode = ntCountryCode;
			}

			countryCodeOkFlag = false;

			// Only TW enables navigation. Commands default to "ch"; a system language without "zh"
			// switches both command languages to English.
			if (countryCode.equals("TW")) {
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "ch";
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			}

			if (countryCodeOkFlag) {
				// endPoint is reset so a point from an earlier tap cannot be reused if every
				// lookup below fails.
				endPoint = null;

				addrListItem item = (addrListItem) mList
						.getItemAtPosition(position);
				target_name = item.addr;

				mode = DrivingDirections.Mode.DRIVING;
				DrivingDirectionsFactory.createDrivingDirections();

				if (fromMyloc) {
					if (fromMylocAddr != null
							&& item.addr.equals(fromMylocAddr)) {
						endPoint = new GeoPoint(fromMylocLat, fromMylocLon);
					}
				} else if (fromADH) {
					int ADH_no = SPH.getInt("ADH_no", 0);
					if (ADH_no > 0) {
						// Same row-to-slot mapping as in btnFavClick: row position reads slot
						// ADH_no - position, newest entry at the top of the list.
						String ADH_tmp = SPH.getString("ADH_"
								+ (ADH_no - position), null);
						String ADLAT_tmp = SPH.getString("ADLAT_"
								+ (ADH_no - position), null);
						String ADLON_tmp = SPH.getString("ADLON_"
								+ (ADH_no - position), null);
						if (ADH_tmp != null && ADLAT_tmp != null
								&& ADLON_tmp != null) {
							if (item.addr.equals(ADH_tmp)) {
								endPoint = new GeoPoint(Integer
										.valueOf(ADLAT_tmp), Integer
										.valueOf(ADLON_tmp));
							}
						}
					}
				} else {
					// Get the possible saved addr coordinates from the
					// table_fav_addr database
					mDatabase = new FavAddrDatabaseHelper(VoiceRecognition.this);
					mDB = mDatabase.getWritableDatabase();

					// The transaction is always ended in finally without being marked successful;
					// the query only reads, so nothing is lost.
					mDB.beginTransaction();

					try {
						String sql;
						Cursor c;
						int k;
						sql = "select addr_name,latitude,longitude from table_fav_addr4 where addr_name=? or addr_name=? ";
						// The name is matched both as given and with a trailing space, because
						// MyFavInput receives addresses with a space appended (see btnFavClick).
						c = mDB.rawQuery(sql, new String[] { target_name,
								target_name + " " });
						k = c.getCount();
						// Only the first matching row is used when several favourites share the
						// name.
						int coor[][] = new int[1][2];
						if (k >= 1) {
							c.moveToFirst();
							coor[0][0] = c.getInt(c
									.getColumnIndex("latitude"));
							coor[0][1] = c.getInt(c
									.getColumnIndex("longitude"));
							c.getString(c.getColumnIndex("addr_name"));
							endPoint = new GeoPoint(coor[0][0], coor[0][1]);
						} else {
							endPoint = null;
						}
					} finally {
						mDB.endTransaction();
					}
				}
				// Geocoding needs a network; without one endPoint stays null and the no-target
				// toast follows. Each getGeoPointByAddress call already retries internally, so
				// this path can make up to 6 × 21 geocoder requests.
				if (endPoint == null) {
					ConnectivityManager cM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cM.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						endPoint = getGeoPointByAddress(target_name);
						if (endPoint == null) {
							// Try getGeoPointByAddress five times
							for (int jCnt = 0; jCnt < 5; jCnt++) {
								endPoint = getGeoPointByAddress(target_name);
								if (endPoint != null)
									break;
							}
						}
					} else {
						logUser("無網路!!");
					}
				}

				samePointFlag = false;
				// A destination equal to the start point, compared in E6 units, is treated as no
				// trip and gets the same-point toast instead of navigation.
				if (endPoint != null
						&& startPoint.getLatitudeE6() == endPoint
								.getLatitudeE6()
						&& startPoint.getLongitudeE6() == endPoint
								.getLongitudeE6()) {
					samePointFlag = true;
				}

				if (endPoint != null && !samePointFlag) {
					int ADH_no = SPH.getInt("ADH_no", 0);
					String ADHV = target_name;

					// add target_name to address history save list
					if (ADH_no <= 19) {
						SPHEditor.putString("ADH_" + (ADH_no + 1), ADHV);
						SPHEditor.putString("ADLAT_" + (ADH_no + 1), ""
								+ endPoint.getLatitudeE6());
						SPHEditor.putString("ADLON_" + (ADH_no + 1), ""
								+ endPoint.getLongitudeE6());
						SPHEditor.putInt("ADH_no", (ADH_no + 1));
					} else {
						// History is full at 20 entries: every slot shifts down by one (slot 2
						// into 1, up to 20 into 19), dropping the oldest, and the new destination
						// goes into slot 20. Reads come from SPH, which still holds the old values
						// until commit, so the order of these puts does not matter.
						SPHEditor.putString("ADH_1", SPH.getString("ADH_2",
								null));
						SPHEditor.putString("ADLAT_1", SPH.getString("ADLAT_2",
								null));
						SPHEditor.putString("ADLON_1", SPH.getString("ADLON_2",
								null));
						SPHEditor.putString("ADH_2", SPH.getString("ADH_3",
								null));
						SPHEditor.putString("ADLAT_2", SPH.getString("ADLAT_3",
								null));
						SPHEditor.putString("ADLON_2", SPH.getString("ADLON_3",
								null));
						SPHEditor.putString("ADH_3", SPH.getString("ADH_4",
								null));
						SPHEditor.putString("ADLAT_3", SPH.getString("ADLAT_4",
								null));
						SPHEditor.putString("ADLON_3", SPH.getString("ADLON_4",
								null));
						SPHEditor.putString("ADH_4", SPH.getString("ADH_5",
								null));
						SPHEditor.putString("ADLAT_4", SPH.getString("ADLAT_5",
								null));
						SPHEditor.putString("ADLON_4", SPH.getString("ADLON_5",
								null));
						SPHEditor.putString("ADH_5", SPH.getString("ADH_6",
								null));
						SPHEditor.putString("ADLAT_5", SPH.getString("ADLAT_6",
								null));
						SPHEditor.putString("ADLON_5", SPH.getString("ADLON_6",
								null));
						SPHEditor.putString("ADH_6", SPH.getString("ADH_7",
								null));
						SPHEditor.putString("ADLAT_6", SPH.getString("ADLAT_7",
								null));
						SPHEditor.putString("ADLON_6", SPH.getString("ADLON_7",
								null));
						SPHEditor.putString("ADH_7", SPH.getString("ADH_8",
								null));
						SPHEditor.putString("ADLAT_7", SPH.getString("ADLAT_8",
								null));
						SPHEditor.putString("ADLON_7", SPH.getString("ADLON_8",
								null));
						SPHEditor.putString("ADH_8", SPH.getString("ADH_9",
								null));
						SPHEditor.putString("ADLAT_8", SPH.getString("ADLAT_9",
								null));
						SPHEditor.putString("ADLON_8", SPH.getString("ADLON_9",
								null));
						SPHEditor.putString("ADH_9", SPH.getString("ADH_10",
								null));
						SPHEditor.putString("ADLAT_9", SPH.getString(
								"ADLAT_10", null));
						SPHEditor.putString("ADLON_9", SPH.getString(
								"ADLON_10", null));
						SPHEditor.putString("ADH_10", SPH.getString("ADH_11",
								null));
						SPHEditor.putString("ADLAT_10", SPH.getString(
								"ADLAT_11", null));
						SPHEditor.putString("ADLON_10", SPH.getString(
								"ADLON_11", null));
						SPHEditor.putString("ADH_11", SPH.getString("ADH_12",
								null));
						SPHEditor.putString("ADLAT_11", SPH.getString(
								"ADLAT_12", null));
						SPHEditor.putString("ADLON_11", SPH.getString(
								"ADLON_12", null));
						SPHEditor.putString("ADH_12", SPH.getString("ADH_13",
								null));
						SPHEditor.putString("ADLAT_12", SPH.getString(
								"ADLAT_13", null));
						SPHEditor.putString("ADLON_12", SPH.getString(
								"ADLON_13", null));
						SPHEditor.putString("ADH_13", SPH.getString("ADH_14",
								null));
						SPHEditor.putString("ADLAT_13", SPH.getString(
								"ADLAT_14", null));
						SPHEditor.putString("ADLON_13", SPH.getString(
								"ADLON_14", null));
						SPHEditor.putString("ADH_14", SPH.getString("ADH_15",
								null));
						SPHEditor.putString("ADLAT_14", SPH.getString(
								"ADLAT_15", null));
						SPHEditor.putString("ADLON_14", SPH.getString(
								"ADLON_15", null));
						SPHEditor.putString("ADH_15", SPH.getString("ADH_16",
								null));
						SPHEditor.putString("ADLAT_15", SPH.getString(
								"ADLAT_16", null));
						SPHEditor.putString("ADLON_15", SPH.getString(
								"ADLON_16", null));
						SPHEditor.putString("ADH_16", SPH.getString("ADH_17",
								null));
						SPHEditor.putString("ADLAT_16", SPH.getString(
								"ADLAT_17", null));
						SPHEditor.putString("ADLON_16", SPH.getString(
								"ADLON_17", null));
						SPHEditor.putString("ADH_17", SPH.getString("ADH_18",
								null));
						SPHEditor.putString("ADLAT_17", SPH.getString(
								"ADLAT_18", null));
						SPHEditor.putString("ADLON_17", SPH.getString(
								"ADLON_18", null));
						SPHEditor.putString("ADH_18", SPH.getString("ADH_19",
								null));
						SPHEditor.putString("ADLAT_18", SPH.getString(
								"ADLAT_19", null));
						SPHEditor.putString("ADLON_18", SPH.getString(
								"ADLON_19", null));
						SPHEditor.putString("ADH_19", SPH.getString("ADH_20",
								null));
						SPHEditor.putString("ADLAT_19", SPH.getString(
								"ADLAT_20", null));
						SPHEditor.putString("ADLON_19", SPH.getString(
								"ADLON_20", null));
						SPHEditor.putString("ADH_20", ADHV);
						SPHEditor.putString("ADLAT_20", ""
								+ endPoint.getLatitudeE6());
						SPHEditor.putString("ADLON_20", ""
								+ endPoint.getLongitudeE6());
						SPHEditor.putInt("ADH_no", 20);
					}

					// Commit to the system.
					SPHEditor.commit();

					// Rebuild the list from the history, newest first
					List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
					ADH_no = SPH.getInt("ADH_no", 0);
					if (ADH_no > 0) {
						// Walks slots from ADH_no down to 1 so the newest destination is row 0,
						// which the ADH_no - position lookup relies on; slots holding null are
						// skipped.
						for (int adhi = ADH_no; adhi >= 1; adhi--) {
							String ADH_tmp = SPH.getString("ADH_" + adhi, null);
							if (ADH_tmp != null) {
								addrListItem item1 = new addrListItem();
								item1.addr = ADH_tmp;
								inputAddresses.add(item1);
							}
						}
					}

					addrListItemAdapter adapter = new addrListItemAdapter(
							VoiceRecognition.this, 0, inputAddresses);
					mList.setAdapter(adapter);

					// The list now shows the history, so later button taps resolve points through
					// the fromADH branch.
					fromMyloc = false;
					fromADH = true;
					fromMyFav = false;

					if (lastKnownPos) {
						showDialog(2);
					} else {
						if (!screenMode.equals("GNAV")) {
							Intent intent = new Intent().setClass(
									VoiceRecognition.this, AROMS2.class);

							intent.putExtra("target_name", target_name);
							intent.putExtra("navMode", navMode);
							intent.putExtra("cmdLan", cmdLanStr);
							intent.putExtra("voiceCmdLan", voiceCmdLanStr);
							intent.putExtra("leftDrive", leftDriveStr);
							intent.putExtra("screenMode", screenMode);
							intent.putExtra("locLan", locLan);
							intent.putExtra("countryCode", countryCode);
							intent.putExtra("endPointLat",
									Integer.toString(endPoint
											.getLatitudeE6()));
							intent.putExtra("endPointLong", Integer
									.toString(endPoint.getLongitudeE6()));

							startActivityForResult(intent, 8888);
						} else {
							if (navMode.equals("DRIVING")) {
								dirflgStr = "d";
							} else {
								dirflgStr = "w";
							}

							Intent i = new Intent();
							i.setAction("android.intent.action.VIEW");
							// Coordinates are converted from E6 integers to degrees, e.g. 25033000
							// becomes 25.033. dirflg "d" requests driving and "w" walking.
							i.setData(Uri.parse("http://maps.google.com/maps?"
									+ "myl=saddr&daddr="
									+ endPoint.getLatitudeE6() / 1e6 + ","
									+ endPoint.getLongitudeE6() / 1e6 + "&dirflg="
									+ dirflgStr + "&nav=1"));

							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							// The m4ps navigation package is tried first; on
							// ActivityNotFoundException the standard Maps package is tried with
							// the same intent.
							i.setClassName("com.google.android.apps.m4ps",
									"com.google.android.maps.driveabout.app.NavigationActivity");
							try {
								// Start topService
								Intent intentTS = new Intent(
										VoiceRecognition.this, topService.class);

								// The destination and country code are committed to shared
								// preferences before topService starts so the service can read
								// them.
								SPSEditor.putString("endPointLat", Integer
										.toString(endPoint.getLatitudeE6()));
								SPSEditor.putString("endPointLong", Integer
										.toString(endPoint.getLongitudeE6()));
								SPSEditor.putString("camCountryCode",
										countryCode);
								SPSEditor.commit();

								startService(intentTS);

								// Start the Google Maps navigation activity
								startActivity(i);
								// This activity closes only after a successful launch through the
								// first package; the fallback path leaves it open.
								finish();
							} catch (ActivityNotFoundException e) {
								i.setClassName(
										"com.google.android.apps.maps",
										"com.google.android.maps.driveabout.app.NavigationActivity");
								try {
									// Start topService
									Intent intentTS = new Intent(
											VoiceRecognition.this,
											topService.class);

									SPSEditor
											.putString("endPointLat", Integer
													.toString(endPoint
															.getLatitudeE6()));
									SPSEditor
											.putString("endPointLong", Integer
													.toString(endPoint
															.getLongitudeE6()));
									SPSEditor.putString("camCountryCode",
											countryCode);
									SPSEditor.commit();

									startService(intentTS);

									// Fall back to the navigation activity
									// of the standard Maps package
									startActivity(i);
								} catch (ActivityNotFoundException innerEx) {
								}

							}
						}
					}
				} else {
					if (endPoint == null) {
						LayoutInflater t_inflater = getLayoutInflater();
						View toastRoot = t_inflater.inflate(
								R.layout.customtoast, null);
						TextView tv = (TextView) toastRoot
								.findViewById(R.id.toasttext);
						Toast toast = new Toast(VoiceRecognition.this);
						tv.setText(getString(R.string.no_target_pos_prompt));
						toast.setView(tv);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						LayoutInflater t_inflater = getLayoutInflater();
						View toastRoot = t_inflater.inflate(
								R.layout.customtoast, null);
						TextView tv = (TextView) toastRoot
								.findViewById(R.id.toasttext);
						Toast toast = new Toast(VoiceRecognition.this);
						tv.setText(getString(R.string.same_point_prompt));
						toast.setView(tv);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			} else {
				LayoutInflater t_inflater = getLayoutInflater();
				View toastRoot = t_inflater.inflate(R.layout.customtoast, null);
				TextView tv = (TextView) toastRoot
						.findViewById(R.id.toasttext);
				Toast toast = new Toast(VoiceRecognition.this);
				if (countryCode.equals("")) {
					tv.setText(getString(R.string.no_area_code_prompt));
				} else {
					tv.setText(getString(R.string.navigation_area_prompt));
				}
				toast.setView(tv);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Geocodes a free-form address string to an E6 {@link GeoPoint}.
	 * Geocoding is retried up to 20 more times while no address is returned.
	 * Returns null if nothing is found or geocoding fails.
	 */
	private GeoPoint getGeoPointByAddress(String strAddress) {
		GeoPoint mGPoint = null;
		int j;

		try {
			Geocoder mGcoder = new Geocoder(this, Locale.getDefault());
			List<Address> lsAddress = mGcoder.getFromLocationName(strAddress, 1);

			// retry while no address is returned
			j = 0;
			// The geocoder can return an empty list without throwing, so it is asked again up to
			// 20 times, 21 requests in total, with no delay in between.
			while (lsAddress.size() == 0 && j < 20) {
				lsAddress = mGcoder.getFromLocationName(strAddress, 1);
				j++;
			}

			if (!lsAddress.isEmpty()) {
				Address mLocation = lsAddress.get(0);
				// Degrees are scaled to E6 integers and truncated toward zero, e.g. 121.5654
				// becomes 121565400.
				mGPoint = new GeoPoint(
						(int) (mLocation.getLatitude() * 1E6),
						(int) (mLocation.getLongitude() * 1E6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mGPoint;
	}

}
