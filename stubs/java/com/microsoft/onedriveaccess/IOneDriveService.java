/*
 * Stand-in for the OneDrive SDK's IOneDriveService (com.microsoft.onedriveaccess), which no registry
 * serves: the item request the app makes, answered through a served Retrofit 1.9 callback.
 */
package com.microsoft.onedriveaccess;

import com.microsoft.onedriveaccess.model.Item;

import java.util.Map;

import retrofit.Callback;

public interface IOneDriveService {

    void getItemId(String itemId, Map<String, String> options, Callback<Item> callback);
}
