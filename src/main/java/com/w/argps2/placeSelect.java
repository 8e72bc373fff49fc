/*
 * Offers a full-screen, landscape, always-on screen of checkboxes for picking kinds of place, and
 * sends the choice back to the activity that started it. Each checkbox stands for one or more
 * lowercase type tokens; OK walks every box in a fixed order, appends the tokens of each checked
 * one, joins them with "|", and returns the string as the "selectedType" extra with RESULT_OK.
 * Cancel closes the screen without setting a result. The returned string keeps repeated tokens
 * when overlapping boxes are checked, and it is empty when none are checked.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class placeSelect extends Activity {

	/**
	 * The two buttons end the screen: OK returns the built type string, Cancel returns nothing.
	 */
	private Button okButton;
	private Button cancelButton;
	private EditText editText;
	/**
	 * Single-category checkboxes; each one adds a short, fixed list of type tokens, usually one,
	 * and some of its tokens also appear in the group boxes below.
	 */
	private CheckBox place_restaurant;
	private CheckBox place_hotel;
	private CheckBox place_parking;
	private CheckBox place_gas_station;
	private CheckBox place_convenience_store;
	private CheckBox place_atm;
	private CheckBox place_bank;
	private CheckBox place_bus_station;
	private CheckBox place_taxi_stand;
	private CheckBox place_subway_station;
	private CheckBox place_train_station;
	private CheckBox place_airport;
	private CheckBox place_car;
	private CheckBox place_school;
	private CheckBox place_Public_organs;
	private CheckBox place_bakery;
	private CheckBox place_cafe;
	private CheckBox place_park;
	private CheckBox place_movie;
	private CheckBox place_art_gallery;
	private CheckBox place_museum;
	private CheckBox place_clothing_store;
	private CheckBox place_laundry;
	private CheckBox place_furniture_store;
	private CheckBox place_point_of_interest;
	/**
	 * Group checkboxes; each one adds a wider set of tokens that often overlaps the
	 * single-category boxes, for example food includes bakery, cafe and restaurant.
	 */
	private CheckBox place_group_food;
    private CheckBox place_group_clothing;
    private CheckBox place_group_housing;
    private CheckBox place_group_hotel;
    private CheckBox place_group_Transportation;
    private CheckBox place_group_shopping;
    private CheckBox place_group_finance;
    private CheckBox place_group_sports;
    private CheckBox place_group_Leisure;
    private CheckBox place_group_health;
    private CheckBox place_group_Medical;
    private CheckBox place_group_Entertainment;
    private CheckBox place_group_art;
    private CheckBox place_group_public_organs;
    private CheckBox place_group_point_of_interest;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏、无标题栏、横屏、保持屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must be called before setContentView on the next lines, or Android
		// rejects the request, so this ordering has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.place_select);
		// findViewById can only find these views after setContentView has inflated place_select;
		// an id missing from that layout gives null here and a NullPointerException when OK is
		// pressed.
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		place_restaurant = (CheckBox) findViewById(R.id.place_restaurant);// 餐馆
		place_hotel = (CheckBox) findViewById(R.id.place_hotel);// 酒店
		place_parking = (CheckBox) findViewById(R.id.place_parking);// 停车场
		place_gas_station = (CheckBox) findViewById(R.id.place_gas_station);// 加油站
		place_convenience_store = (CheckBox) findViewById(R.id.place_convenience_store);  //便利店
		place_atm = (CheckBox) findViewById(R.id.place_atm);//ATM机
		place_bank = (CheckBox) findViewById(R.id.place_bank);//银行  bank
		place_bus_station = (CheckBox) findViewById(R.id.place_bus_station);//公交车站
		place_taxi_stand = (CheckBox) findViewById(R.id.place_taxi_stand);//出租车车站
		place_subway_station = (CheckBox) findViewById(R.id.place_subway_station);//地铁
		place_train_station = (CheckBox) findViewById(R.id.place_train_station);//火车
		place_airport = (CheckBox) findViewById(R.id.place_airport);//机场
		place_car = (CheckBox) findViewById(R.id.place_car);//car
		place_school = (CheckBox) findViewById(R.id.place_school);//学校university
		place_Public_organs = (CheckBox) findViewById(R.id.place_Public_organs);  //公共机构 
		place_bakery = (CheckBox) findViewById(R.id.place_bakery);// 面包店
		place_cafe = (CheckBox) findViewById(R.id.place_cafe);  //咖啡馆
		place_park = (CheckBox) findViewById(R.id.place_park);// 公园
		place_movie = (CheckBox) findViewById(R.id.place_movie);// 电影院 movie_theater
		place_art_gallery = (CheckBox) findViewById(R.id.place_art_gallery);//画廊
		place_museum = (CheckBox) findViewById(R.id.place_museum);//博物馆museum
		place_clothing_store = (CheckBox) findViewById(R.id.place_clothing_store);// 服装店
		place_laundry = (CheckBox) findViewById(R.id.place_laundry);// 洗衣店  Laundry
		place_furniture_store = (CheckBox) findViewById(R.id.place_furniture_store);// 家居
		place_point_of_interest = (CheckBox) findViewById(R.id.place_point_of_interest); // poi 
		//CheckBox group	
		place_group_food = (CheckBox) findViewById(R.id.place_group_food);
	    place_group_clothing = (CheckBox) findViewById(R.id.place_group_clothing);
	    place_group_housing = (CheckBox) findViewById(R.id.place_group_housing);
	    place_group_hotel = (CheckBox) findViewById(R.id.place_group_hotel);
	    place_group_Transportation = (CheckBox) findViewById(R.id.place_group_Transportation);
	    place_group_shopping = (CheckBox) findViewById(R.id.place_group_shopping);
	    place_group_finance = (CheckBox) findViewById(R.id.place_group_finance);
	    place_group_sports = (CheckBox) findViewById(R.id.place_group_sports);
	    place_group_Leisure = (CheckBox) findViewById(R.id.place_group_Leisure);
	    place_group_health = (CheckBox) findViewById(R.id.place_group_health);
	    place_group_Medical = (CheckBox) findViewById(R.id.place_group_Medical);
	    place_group_Entertainment = (CheckBox) findViewById(R.id.place_group_Entertainment);
	    place_group_art = (CheckBox) findViewById(R.id.place_group_art);
	    place_group_public_organs = (CheckBox) findViewById(R.id.place_group_public_organs);
	    place_group_point_of_interest = (CheckBox) findViewById(R.id.place_group_point_of_interest);

		// Reads the state of every checkbox at the moment OK is pressed, so the order of tokens
		// follows this if chain and not the order in which the user ticked the boxes.
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts empty; every string appended below ends with "|", which the trim after
				// the chain relies on.
				String selected_type_str = "";
				if (place_restaurant.isChecked()){
					// One box can add several tokens: the restaurant box alone yields five,
					// including cafe, which the cafe box and the food group also add.
					selected_type_str += "bar|cafe|food|liquor_store|restaurant|";
				}
				if (place_hotel.isChecked()){
					selected_type_str += "lodging|hotel|";
				}
				if (place_parking.isChecked()){
					selected_type_str += "parking|";
				}
				if (place_gas_station.isChecked()){
					selected_type_str += "gas_station|";
				}
				if (place_convenience_store.isChecked()){
					selected_type_str += "convenience_store|";
				}
				if (place_atm.isChecked()){
					selected_type_str += "atm|";
				}
				if (place_bank.isChecked()){
					selected_type_str += "bank|";
				}
				if (place_bus_station.isChecked()){
					selected_type_str += "bus_station|";
				}
				if (place_taxi_stand.isChecked()){
					selected_type_str += "taxi_stand|";
				}
				if (place_subway_station.isChecked()){
					selected_type_str += "subway_station|";
				}
				if (place_train_station.isChecked()){
					selected_type_str += "train_station|";
				}
				if (place_airport.isChecked()){
					selected_type_str += "airport|";
				}
				if (place_car.isChecked()){
					// The car box expands to the four car-related types, and the transportation
					// group adds the same four again.
					selected_type_str += "car_dealer|car_rental|car_repair|car_wash|";
				}
				if (place_school.isChecked()){
					// school and university are also added by the public organs box, the sports
					// group and the public organs group, so checking several of these repeats
					// them.
					selected_type_str += "school|university|";
				}
				if (place_Public_organs.isChecked()){
					// The same token list as the public organs group at the end of the chain, so
					// checking both boxes gives every token twice.
					selected_type_str += "city_hall|courthouse|embassy|local_government_office|school|university|police|fire_station|post_office|";
				}
				if (place_bakery.isChecked()){
					selected_type_str += "bakery|";
				}
				if (place_cafe.isChecked()){
					selected_type_str += "cafe|";
				}
				if (place_park.isChecked()){
					selected_type_str += "park|";
				}
				if (place_movie.isChecked()){
					selected_type_str += "movie_rental|movie_theater|";
				}
				if (place_art_gallery.isChecked()){
					selected_type_str += "art_gallery|";
				}
				if (place_museum.isChecked()){
					selected_type_str += "museum|";
				}
				if (place_clothing_store.isChecked()){
					selected_type_str += "clothing_store|";
				}
				if (place_laundry.isChecked()){
					selected_type_str += "laundry|";
				}
				if (place_furniture_store.isChecked()){
					selected_type_str += "furniture_store|";
				}
				if (place_point_of_interest.isChecked()){
					selected_type_str += "point_of_interest|";
				}
				/* CheckBox group start*/
				if (place_group_food.isChecked()){
					// Tokens are never de-duplicated: with restaurant and the food group both
					// checked, bar, cafe, food, liquor_store and restaurant each appear twice.
					selected_type_str += "bakery|bar|cafe|food|liquor_store|meal_delivery|restaurant|meal_takeaway|" ;
				}
				if (place_group_clothing.isChecked()){
					selected_type_str +="clothing_store|laundry|" ;
				}
				if (place_group_housing.isChecked()){
					selected_type_str +="furniture_store|locksmith|moving_company|real_estate_agency|roofing_contractor|hardware_store|";
				}
				if (place_group_hotel.isChecked()){
					selected_type_str +="lodging|hotel|campground|" ;
				}
				if (place_group_Transportation.isChecked()){
					// This group also adds campground, which the hotel group adds too; the literal
					// is split with + only to fit the line.
					selected_type_str +="bus_station|campground|car_dealer|car_rental|car_repair|car_wash|gas_station|" +
							"parking|subway_station|taxi_stand|train_station|";
				}
				if (place_group_shopping.isChecked()){
					selected_type_str +="department_store|bicycle_store|car_dealer|furniture_store|florist|" +
							"home_goods_store|electronics_store|shoe_store|shopping_mall|store|grocery_or_supermarket|hardware_store|pet_store|";
				}
				if (place_group_finance.isChecked()){
					selected_type_str +="atm|finance|accounting|post|bank|";
				}
				if (place_group_sports.isChecked()){
					selected_type_str +="bowling_alley|gym|stadium|school|university|park|";
				}
				if (place_group_Leisure.isChecked()){
					selected_type_str +="aquarium|art_gallery|bowling_alley|museum|spa|";
				}
				if (place_group_health.isChecked()){
					selected_type_str +="gym|health|dentist|doctor|hospital|pharmacy|physiotherapist|";
				}
				if (place_group_Medical.isChecked()){
					// The same tokens as the health group minus gym and health, so checking both
					// repeats five of them.
					selected_type_str +="dentist|doctor|hospital|pharmacy|physiotherapist|";
				}
				if (place_group_Entertainment.isChecked()){
					selected_type_str +="amusement_park|casino|night_club|movie_rental|movie_theater|";
				}
				if (place_group_art.isChecked()){
					selected_type_str +="art_gallery|painter|";
				}
				if (place_group_public_organs.isChecked()){
					selected_type_str +="city_hall|courthouse|embassy|local_government_office|school|university|police|fire_station|post_office|";
				}
				if (place_group_point_of_interest.isChecked()){
					// Adds the same single token as the standalone point_of_interest box.
					selected_type_str +="point_of_interest|";
				}
				
				
				/* CheckBox group end*/			
				// 假如至少有一个类型标签被选中，则去掉字符串末尾多余一个|
				if (selected_type_str.length() > 1)
					selected_type_str = selected_type_str.substring(0,
							selected_type_str.length() - 1);
				// 返回intent意图对象
				Intent data = new Intent();
				// The calling activity must read the extra under this exact key.
				data.putExtra("selectedType", selected_type_str);
				// setResult has to come before finish so the caller's onActivityResult receives
				// RESULT_OK and this intent.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller gets Android's default RESULT_CANCELED with no
				// data intent and must not read "selectedType" in that case.
				finish();
			}
		});

	}
}
