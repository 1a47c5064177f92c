/*
 * Holds the locality and country code read from one address object of a profile reply; it is
 * serializable so that it can travel inside a cached OrkutPerson.
 */
package com.google.orkut.client.api;

import java.io.Serializable;

import org.json.me.JSONObject;

/**
 * A postal address of a person's profile.
 */
public final class Address implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String locality;

  private final String countryCode;

  Address(JSONObject json) {
    locality = json.optString("locality");
    countryCode = json.optString("countryCode");
  }

  public final String getLocality() {
    return locality;
  }

  public final String getCountryCode() {
    return countryCode;
  }
}
