/*
 * Describes one search request as a plain set of public fields. These cover the keyword, category,
 * sort and price choices, vehicle filters, location and scope flags. Static helpers build the
 * option lists that a search screen can offer. Each helper returns a new list of new `OptionType`
 * objects, and each option pairs an `AppConstants` key with a label taken from the given context's
 * string resources. The instance fields and the static helpers share no state.
 */
package com.ixsavel.workapp_v2.search;

import android.content.Context;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.TempAddressInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.property.PropertySpecsInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements `Serializable` so a whole request can be written out as one object. Java requires
 * every non-transient field type to be serializable as well for that to succeed.
 */
public class WorkAppSearch implements Serializable {

    public String csId = "";
    public String csSearchID = "";
    public String csKeyWord = "";
    public OptionType category = null;
    public OptionType subCategory = null;

    public OptionType SortType = null;
    public OptionType PriceType = null;
    public OptionType PaymentInterval = null;
    public OptionType autoBodyType = null;
    public OptionType make = null;
    public OptionType autoModel = null;
    public OptionType autoColor = null;
    public OptionType autoOduMeterFrom = null;
    public OptionType autoOduMeterTo = null;
    public OptionType autoTransmission = null;
    public OptionType autoFuelType = null;
    public OptionType autoEngineCapacity = null;
    public String autoMinYear = "";
    public String autoMaxYear = "";
    public String autoSeats = "";

    /**
     * The sort direction defaults to ascending until a caller changes it.
     */
    public String csOrder = "asc";
    public String maxPrice = "";
    public String minPrice = "";
    public String distance = "";

    public String csPlaceID = "";

    public AddressInfo addressInfo = null;
    public TempAddressInfo tempAddressInfo = null;
    public PropertySpecsInfo propertySpecsInfo = null;


    /**
     * A new request counts as a saved search unless a caller clears this flag. The three scope
     * flags all start false.
     */
    public boolean isSaveSearch = true;
    public boolean isWorldWide = false;
    public boolean isCountry = false;
    public boolean isCity = false;
    public long csDate = 0;


    public WorkAppSearch() {

    }

    /**
     * Returns twelve category options in a fixed order, with the "all" option first and the wanted
     * option last. Screens that index into this list depend on that order, so adding or reordering
     * entries shifts their positions.
     */
    public static ArrayList<OptionType> getSearchCategoryList(Context context) {

        ArrayList<OptionType> optionTypeList = new ArrayList<>();
        optionTypeList.add(ListingOptions.getAllOption(context));
        optionTypeList.add(ListingOptions.getBusinessOption(context));
        optionTypeList.add(ListingOptions.getCommunityOption(context));
        optionTypeList.add(ListingOptions.getWorkerOption(context));
        optionTypeList.add(ListingOptions.getJobOption(context));
        optionTypeList.add(ListingOptions.getClassifiedOptionForSearch(context));
        optionTypeList.add(ListingOptions.getPropertyOption(context));
        optionTypeList.add(ListingOptions.getAutoOption(context));
        optionTypeList.add(ListingOptions.getEventOption(context));
        optionTypeList.add(ListingOptions.getRvAutoOption(context));
        optionTypeList.add(ListingOptions.getProfileOption(context));
        optionTypeList.add(ListingOptions.getWantedOptionForSearch(context));

        return optionTypeList;
    }

    /**
     * Returns the two business types a search supports, auto first and then property.
     */
    public static ArrayList<OptionType> getBusinessTypeList(Context context) {
        ArrayList<OptionType> optionTypeList = new ArrayList<>();
        optionTypeList.add(ListingOptions.getAutoOption(context));
        optionTypeList.add(ListingOptions.getPropertyOption(context));

        return optionTypeList;
    }

    /**
     * Sort choices in display order: freshest, then distance, then price.
     */
    public static ArrayList<OptionType> getSortList(Context context) {
        ArrayList<OptionType> optionTypeList = new ArrayList<>();
        optionTypeList.add(getFreshSortOption(context));
        optionTypeList.add(getDistanceSortOption(context));
        optionTypeList.add(getPriceSortOption(context));

        return optionTypeList;
    }

    public static OptionType getRatingSortOption(Context context) {
        return new OptionType(AppConstants.FRESHEST, context.getResources().getString(R.string.id_freshest));
    }

    /**
     * Each sort helper builds a new option on every call, so two calls never return the same
     * instance.
     */
    public static OptionType getDistanceSortOption(Context context) {
        return new OptionType(AppConstants.DISTANCE, context.getResources().getString(R.string.id_distance));
    }

    public static OptionType getPriceSortOption(Context context) {
        return new OptionType(AppConstants.PRICE, context.getResources().getString(R.string.id_price));
    }

    public static OptionType getFreshSortOption(Context context) {
        return new OptionType(AppConstants.FRESHEST, context.getResources().getString(R.string.id_freshest));
    }

}
