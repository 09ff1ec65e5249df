/*
 * Extends the shared listing base with worker-only data: a travel distance, skill names, task
 * categories and a résumé. The nested WorkerOptions enum numbers the worker sections from basic to
 * photos, and gives each a lowercase text key.
 */
package com.ixsavel.workapp_v2.listing.worker;

import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.baseListing;

import java.util.ArrayList;

public class WorkerInformation extends baseListing
{
    /**
     * Static and not final, so a change made by any caller affects every later use of this image
     * limit.
     */
    public static int MAX_IMAGES = 6;

    public enum WorkerOptions {
        eBasic(0),
        eContact(1),
        eSkillTask(2),
        ePhotos(3),
        eNone(4);

        private final int value;

        WorkerOptions(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Maps a stored number back to its constant. Any value outside 0 to 4, such as -1 or 7,
         * falls through to eNone, so the result is never null.
         */
        public static WorkerOptions fromInteger(int x) {
            switch(x) {
                case 0:
                    return eBasic;
                case 1:
                    return eContact;
                case 2:
                    return eSkillTask;
                case 3:
                    return ePhotos;
                case 4:
                    return eNone;
            }
            return eNone;
        }

        /**
         * Returns the key for each section, and the empty string for eNone. A null argument throws
         * from the switch, as Java does when switching on a null enum.
         */
        public static String toString(WorkerOptions type)
        {
            switch (type)
            {
                case eBasic:
                    return "basic";
                case eContact:
                    return "contact";
                case eSkillTask:
                    return "skills_tasks";
                case ePhotos:
                    return "photos";
                default:
                    return "";
            }
        }
    }


    public String csMaxTravelDistance = "";
    public ArrayList<String> Skills = new ArrayList<String>();
    public ArrayList<OptionType> TaskCategoryList = new ArrayList<OptionType>();

    public DocumentInfo resumeInfo = null;

    public WorkerInformation()
    {
        super();
    }
}
