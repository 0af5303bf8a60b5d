package com.alrelix.developer.weightprinter;

/**
 * One row of LogTable: the date is stored as "yyyy-MM-dd HH:mm:ss", the data is the weight text,
 * the user id is "Guest" or "Registered", and the unit id is the unit's index in R.array.units.
 */
public class WeightRecord {
    private int serialNumber;
    private String date;
    private String data;
    private String userId;
    private int unitId;
    private String unit;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
