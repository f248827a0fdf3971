/*
 * Holds one car's stats and layout data. fromJson builds it from a car property object and keeps
 * that object's text in json so it can be stored and parsed again. The selection and ownership
 * flags are worked out against the selected car and the purchased-name list. The offset and count
 * methods map carName to fixed display numbers, with a default for any name not listed.
 */
package com.app.garage;

import com.app.Act;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class GarageCar {
    /**
     * Raw JSON text of the car; PreferenceManager stores this string as the selected car.
     */
    public final String json;

    public String title = "Car";
    public int speed, power, grip, price;
    public int carId;
    public String carName;
    public boolean isFree = false;

    public boolean isSelected = false, isOwned = false;

    public Group group;
    public Act selectedActor, lockedActor, ownedActor;

    public GarageCar(String json) {
        this.json = json;
    }

    /**
     * Creates a new instance from car prop json
     **/
    public static GarageCar fromJson(JsonValue jsonValue, GarageCar selectedCar, Array<String> purchasedCars) {
        String carName = jsonValue.getString("name");
        GarageCar car = new GarageCar(jsonValue.toString());
        car.carId = jsonValue.getInt("id");
        car.isFree = 1 == jsonValue.getInt("free");
        car.grip = jsonValue.getInt("grip");
        car.speed = jsonValue.getInt("speed");
        car.power = jsonValue.getInt("power");
        car.price = jsonValue.getInt("price");
        car.title = jsonValue.getString("title");
        car.carName = carName;
        // A null selectedCar marks the car as both selected and owned; PreferenceManager loads the
        // saved car this way, passing null for both lists.
        car.isSelected = (selectedCar == null) || (carName.equals(selectedCar.carName));
        // The false argument makes contains compare names with equals rather than identity; a null
        // purchase list with a non-null selectedCar leaves the car unowned.
        car.isOwned = selectedCar == null || (purchasedCars != null && purchasedCars.contains(carName, false));
        return car;
    }

    /**
     * Returns  'y' offset for displaying the car
     **/
    public int getOffsetY() {
        // carName must be non-null, as fromJson sets it, or the string switch throws
        // NullPointerException.
        return switch (carName) {
            case "hero7" -> -95;
            case "hero5" -> -75;
            case "hero13" -> -105;
            case "hero_truck" -> -85;
            default -> -95;
        };
    }

    /**
     * Returns  'x' offset for displaying the car
     **/
    public int getOffsetX() {
        return switch (carName) {
            case "hero7" -> -57;
            case "hero5" -> -70;
            case "hero13" -> -57;
            case "hero15" -> -60;
            case "hero_truck" -> -62;
            case "hero_jeep" -> -65;
            default -> -53;
        };
    }

    /**
     * Returns the offset for displaying wheels
     **/
    public int getWheelOffset() {
        return switch (carName) {
            case "hero5" -> -60;
            case "hero7" -> -62;
            case "hero_truck" -> -55;
            case "hero_jeep" -> -60;
            default -> -57;
        };
    }

    /**
     * Returns total wheel count for displaying
     **/
    public int getWheelCount() {
        return switch (carName) {
            case "hero_main" -> 4;
            case "hero5" -> 4;
            case "hero15" -> 5;
            case "hero_truck" -> 8;
            case "hero13" -> 8;
            case "hero_jeep" -> 9;
            case "hero7" -> 8;
            default -> 3;
        };
    }

    /**
     * Returns the chassis height of the car
     **/
    public int getChassisHeight() {
        // Only hero5 gets the lower chassis; every other name, unknown ones included, gets 95.
        if (carName.equals("hero5")) {
            return 75;
        } else
            return 95;
    }
}
