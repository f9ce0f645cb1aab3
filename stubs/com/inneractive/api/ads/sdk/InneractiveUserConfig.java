// Stand-in for the Inneractive ad SDK's user targeting; an unset field stays 0 or null.
package com.inneractive.api.ads.sdk;

public class InneractiveUserConfig {
    public enum Gender { MALE, FEMALE }

    public int age;
    public Gender gender;
    public String zipCode;

    public InneractiveUserConfig setAge(int age) {
        this.age = age;
        return this;
    }

    public InneractiveUserConfig setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public InneractiveUserConfig setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }
}
