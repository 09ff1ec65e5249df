package com.ixsavel.classes;

/**
 * Location a search runs at (WorkAppSearch.tempAddressInfo), picked on the search results screen.
 * It carries the AddressInfo fields but is its own type, so it is never mistaken for the user's
 * or a listing's address.
 */
public class TempAddressInfo extends AddressInfo {
}
