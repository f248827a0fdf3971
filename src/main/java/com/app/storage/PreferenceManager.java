/*
 * Wraps one lazily opened libGDX Preferences store holding the coin balance, the selected car's
 * JSON and the list of purchased car names. Lists are kept as a single string joined with "|||",
 * so getStringArray and saveStringArray must agree on that separator. Every write flushes at once.
 */
package com.app.storage;

import com.app.garage.GarageCar;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;

public class PreferenceManager {
    /**
     * Created on first use by getPreferences, so Gdx.app must exist before any method here is
     * called.
     */
    private static Preferences preferences;

    private static Preferences getPreferences() {
        if (preferences == null) {
            preferences = Gdx.app.getPreferences("MONSTER_TRUCK_PREFS");
        }
        return preferences;
    }

    public static void addCoins(int toAdd) {
        // No stored balance counts as 0 coins here.
        int coinBalance = getPreferences().getInteger("my_coin_balance", 0);
        getPreferences().putInteger("my_coin_balance", coinBalance + toAdd);
        // Android's preferences take a put only at flush, which applies it in memory at once and
        // writes it to storage in the background, so the caller does not wait for the disk.
        getPreferences().flush();
    }

    public static void saveString(String key, String value) {
        getPreferences().putString(key, value);
        getPreferences().flush();
    }

    public static void saveSelectedCar(GarageCar car) {
        saveString("selected_car_json", car.json);
    }

    public static GarageCar loadSelectedCar(JsonReader jsonReader) {
        // With nothing saved, this built-in default car is parsed, so a first launch still gets a
        // car.
        String selectedCarJson = getPreferences().getString("selected_car_json",
                "{\"id\":0,\"free\":1,\"grip\":75,\"speed\":80,\"power\":800,\"price\":0,\"name\":\"hero\",\"title\":\"Monster SUV\"}");
        return GarageCar.fromJson(jsonReader.parse(selectedCarJson), null, null);
    }

    public static Array<String> getStringArray(String key) {
        String value = getPreferences().getString(key, "");
        Array<String> array = new Array<>();
        if (!value.isEmpty()) {
            // split takes a regex, so the pipes are escaped; an empty stored string returns an
            // empty list rather than one empty name.
            String[] strArray = value.split("\\|\\|\\|");
            for (String s : strArray) {
                array.add(s);
            }
        }
        return array;
    }

    public static void saveStringArray(String key, Array<String> array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.size; i++) {
            sb.append(array.get(i));
            // The separator goes only between items, so [a, b] is stored as "a|||b" and an empty
            // list as "".
            if (i < array.size - 1) sb.append("|||");
        }
        getPreferences().putString(key, sb.toString());
        getPreferences().flush();
    }

    public static int getCoinBalance() {
        // Unlike addCoins, which treats a missing balance as 0, this returns -1 when no balance
        // has been stored.
        return getPreferences().getInteger("my_coin_balance", -1);
    }

    public static Array<String> getPurchasedCars() {
        return getStringArray("purchased_cars");
    }

    public static void addPurchasedCar(String carName) {
        Array<String> purchasedCars = getPurchasedCars();
        // Names are not checked for duplicates, so adding one twice stores it twice.
        purchasedCars.add(carName);
        saveStringArray("purchased_cars", purchasedCars);
    }

}
