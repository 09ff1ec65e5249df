/*
 * Holds the task-specific values that an add-task flow fills in on top of the listing fields
 * inherited from baseListing. It also defines the flow's steps as TaskOptions, which converts each
 * step to and from an int and maps it to a lowercase string key, falling back to eNone for
 * anything unknown.
 */
package com.ixsavel.workapp_v2.listing.task;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.baseListing;

public class TaskInfo extends baseListing {
    public String nTaskBudgetAmount = "";
    public long nStartDate = 0;
    public long nEndDate = 0;
    public boolean isUserInfoCurrencySelected = false;

    public OptionType selectedBusiness = null;
    public OptionType selectedCategory = null;
    public OptionType paymentInterval = null;

    public static int MAX_IMAGES = 6;

    public TaskInfo() {

    }

    public enum TaskOptions
    {
        /**
         * Each int value equals the constant's declaration position, so getValue() returns the
         * same number as ordinal().
         */
        eBasic(0),
        eDatePayment(1),
        eContact(2),
        ePhotos(3),
        eNone(4);

        private final int value;
        private TaskOptions(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Any value outside 0 to 3, including negatives, yields eNone; for example both 4 and 7
         * return eNone.
         */
        public static TaskOptions fromInteger(int val)
        {
            switch (val)
            {
                case 0:
                    return eBasic;
                case 1:
                    return eDatePayment;
                case 2:
                    return eContact;
                case 3:
                    return ePhotos;
                case 4:
                    return eNone;
                default:
                    return eNone;
            }
        }

        /**
         * eNone gives the empty string; a null argument throws NullPointerException at the switch.
         */
        public static String toString(TaskOptions event) {
            switch (event) {
                case eBasic:
                    return "basic";

                case eDatePayment:
                    return "date_payment";

                case eContact:
                    return "contact";

                case ePhotos:
                    return "photos";

                case eNone:
                   return "";

                default:
                    return "";
            }
        }
    }
}
