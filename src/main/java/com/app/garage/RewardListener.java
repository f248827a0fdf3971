package com.app.garage;

public interface RewardListener {

    /**
     * Receives a car id, in the same form as GarageCar.carId.
     */
    void getReward(int carId);
}
