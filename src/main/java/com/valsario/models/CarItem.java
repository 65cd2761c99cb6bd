package com.valsario.models;

/** One of the driver's cars, with the two other car types it may also serve. */
public class CarItem {
    private final String carId;
    private final String plateNumber;
    private final String brand;
    private final String carTypeName;
    private final String selectedCar;
    private final String carType;
    private final CarTypeChoice extraVehicles;

    public CarItem(String carId, String plateNumber, String brand, String carIdValue, String carTypeName,
                   String selectedCar, String carType, String catName, CarTypeChoice extraVehicles) {
        this.carId = carId;
        this.plateNumber = plateNumber;
        this.brand = brand;
        this.carTypeName = carTypeName;
        this.selectedCar = selectedCar;
        this.carType = carType;
        this.extraVehicles = extraVehicles;
    }

    public String getCarId() {
        return carId;
    }

    /** The brand. */
    public String getCarName() {
        return brand;
    }

    /** The plate number. */
    public String getCarNumber() {
        return plateNumber;
    }

    /** The car type's name. */
    public String getRideType() {
        return carTypeName;
    }

    /** The car type: "1", "2" or "3". */
    public String getRideTypeId() {
        return carType;
    }

    /** "1" while this is the car the driver drives. */
    public String getOnlineStatus() {
        return selectedCar;
    }

    /** The two other car types, or null when the car type has none. */
    public CarTypeChoice getExtraVehicles() {
        return extraVehicles;
    }

    /**
     * The two other car types (brand 2 and brand 3): each with its key ("Budget", "Luxury", "Van"),
     * whether it may be offered ("true"/"false"), its CarTypeId, its name and whether it is on.
     */
    public static class CarTypeChoice {
        private final String brand2Visible;
        private final String brand2Id;
        private final String brand2Name;
        private final boolean brand2Selected;
        private final String brand3Visible;
        private final String brand3Id;
        private final String brand3Name;
        private final boolean brand3Selected;

        public CarTypeChoice(String brand2Key, String brand2Visible, String brand2Id, String brand2Name,
                             boolean brand2Selected, String brand3Key, String brand3Visible, String brand3Id,
                             String brand3Name, boolean brand3Selected) {
            this.brand2Visible = brand2Visible;
            this.brand2Id = brand2Id;
            this.brand2Name = brand2Name;
            this.brand2Selected = brand2Selected;
            this.brand3Visible = brand3Visible;
            this.brand3Id = brand3Id;
            this.brand3Name = brand3Name;
            this.brand3Selected = brand3Selected;
        }

        public String getBrand2Name() {
            return brand2Name;
        }

        public String getBrand3Name() {
            return brand3Name;
        }

        public boolean isBrand2Online() {
            return brand2Selected;
        }

        public boolean isBrand3Online() {
            return brand3Selected;
        }

        public String getBrand2Available() {
            return brand2Visible;
        }

        public String getBrand3Available() {
            return brand3Visible;
        }

        /** The CarTypeId. */
        public String getBrand2Model() {
            return brand2Id;
        }

        public String getBrand3Model() {
            return brand3Id;
        }
    }
}
