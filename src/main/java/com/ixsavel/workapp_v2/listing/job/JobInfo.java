/*
 * Job listing data: job fields such as type, salary range, closing time, documents, business and
 * requirements, added on top of the shared baseListing. The nested JobOptions enum gives each
 * listing section a fixed integer and a lowercase name.
 */
package com.ixsavel.workapp_v2.listing.job;

import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.baseListing;
import com.ixsavel.workapp_v2.listing.business.Business;

import java.util.ArrayList;

public class JobInfo extends baseListing
{
    /**
     * Static and not final, so a change through any reference applies to every JobInfo.
     */
    public static int MAX_IMAGES = 6;

    public String csJobType;
    /**
     * Salary fields start at 0 until a caller assigns them.
     */
    public double nSalary = 0;

    public double nJobMinSalary = 0;

    public double nJobMaxSalary = 0;
    public long nClosingDateTime = 0;
    public int updateTime;
    public boolean isUserInfoCurrencySelected = false;

    public DocumentInfo documentInfo = null;
    public Business businessInfo = null;

    public OptionType paymentInterval = null;

    public ArrayList<String> listJobRequirements = new ArrayList<>();
    public String csProfileLanguage = "";

    public OptionType selectedBusiness = null;

    public JobInfo()
    {

    }

    /**
     * Stores the id, the title as the inherited csName, the description as csDescription, and the
     * job type.
     */
    public JobInfo(String csId, String csJobTitle, String csJobDescription, String csJobType,
                   String csJobMinSalary, String csJobMaxSalary, String csJobProfession,
                   String csNoOfOpenings, String csPaymentInterval, String csMinEducation,
                   String csWorkExperience, String csJobNationality, String csJobCountry,
                   String csJobCity)
    {
        this.csId = csId;
        this.csName = csJobTitle;
        this.csDescription = csJobDescription;
        this.csJobType = csJobType;
    }

    /**
     * Each constant carries its integer from 0 to 4. fromInteger maps any other value to eNone,
     * for example 7 gives eNone.
     */
    public static enum JobOptions
    {
        eBasic(0),
        eDetails(1),
        eContact(2),
        ePhotos(3),
        eNone(4);

        private final int value;
        private JobOptions(int value) {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
        public static JobOptions fromInteger(int value) {
            switch(value) {
                case 0:
                    return eBasic;
                case 1:
                    return eDetails;
                case 2:
                    return eContact;
                case 3:
                    return ePhotos;
                case 4:
                    return eNone;

            }
            return eNone;
        }

        /**
         * Returns "" for eNone, which has no case. This static overload is separate from the
         * enum's own toString(), which gives constant names such as "eBasic".
         */
        public static String toString(JobOptions jobOptions)
        {
            switch (jobOptions)
            {
                case eBasic:
                    return "basic";
                case eDetails:
                    return "details";
                case eContact:
                    return "contact";
                case ePhotos:
                    return "photos";
            }

            return "";
        }
    }
}
