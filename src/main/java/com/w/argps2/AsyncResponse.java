package com.w.argps2;

import java.util.HashMap;
import java.util.List;

//Simple Interface to pass a fetched result back to the caller
public interface AsyncResponse {
    /**
     * Called with the fetched rows, each row a map from column name to value.
     */
    void processFinish(List<HashMap<String, String>> output);
}
