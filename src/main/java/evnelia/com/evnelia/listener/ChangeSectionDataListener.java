package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Tells every live main activity that the postcode search (zipcode2, no geo) stored a new postcode
 * and position, so the data it keeps for that search is read again.
 */
public class ChangeSectionDataListener {

    private static ChangeSectionDataListener instance;

    /**
     * The constructor records itself as the shared instance and is called only from getIntance.
     */
    private ChangeSectionDataListener() {
        instance = this;
    }

    /**
     * Not synchronized, so two threads could each create one. It holds no state, so either behaves
     * the same.
     */
    public static ChangeSectionDataListener getIntance() {
        if (instance == null) {
            new ChangeSectionDataListener();
        }
        return instance;
    }

    /**
     * Every live activity reloads, not only the one that ran the search.
     */
    public void resetSectionDataZipcode2NoGeo() {
        for (MainActivity activity : MainActivity.getInstances())
            activity.resetSectionDataZipcode2NoGeo();
    }
}
