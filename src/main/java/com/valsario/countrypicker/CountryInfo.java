package com.valsario.countrypicker;

/** A country of the picker: its ISO code, its English name and its dial code ("+41"). */
public class CountryInfo {
    final String code;
    final String name;
    final String dialCode;

    CountryInfo(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }
}
