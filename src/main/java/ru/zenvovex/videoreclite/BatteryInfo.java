/*
 * Holds one reading of battery state as plain fields, each with a getter that returns it and a
 * setter that overwrites it with no range check or conversion, so every value stays exactly as the
 * caller stored it. Nothing here reads the battery; the object is only as current as its last
 * fill.
 */
package ru.zenvovex.videoreclite;

/**
 * Battery state read by SettingsHelper.getBatteryInfo from the sticky ACTION_BATTERY_CHANGED
 * intent. plugged starts false and is only ever set to true there.
 */
public class BatteryInfo {
    private int mHealth;
    private int mIconsmall;
    private int mLevel;
    private boolean mPlugged = false;
    /**
     * mPresent and the int fields take Java defaults, so an unfilled instance reports false and 0,
     * and getTechnology returns null until setTechnology has run.
     */
    private boolean mPresent;
    private int mScale;
    private int mStatus;
    private String mTechnology;
    private int mTemperature;
    private int mVoltage;

    public int getHealth() {
        return mHealth;
    }

    public void setHealth(int health) {
        mHealth = health;
    }

    public int getIconsmall() {
        return mIconsmall;
    }

    public void setIconsmall(int iconsmall) {
        mIconsmall = iconsmall;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isPlugged() {
        return mPlugged;
    }

    public void setPlugged(boolean plugged) {
        mPlugged = plugged;
    }

    public boolean isPresent() {
        return mPresent;
    }

    public void setPresent(boolean present) {
        mPresent = present;
    }

    public int getScale() {
        return mScale;
    }

    public void setScale(int scale) {
        mScale = scale;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getTechnology() {
        return mTechnology;
    }

    public void setTechnology(String technology) {
        mTechnology = technology;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int temperature) {
        mTemperature = temperature;
    }

    public int getVoltage() {
        return mVoltage;
    }

    public void setVoltage(int voltage) {
        mVoltage = voltage;
    }
}
