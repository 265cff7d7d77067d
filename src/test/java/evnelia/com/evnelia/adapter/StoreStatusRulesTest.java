package evnelia.com.evnelia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.LocationMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import evnelia.com.evnelia.util.Util;

/**
 * The status badge of a store card (NewSelectStoreAdapter) comes from Util.checkBranchStatus,
 * asked in the order OPEN, PREORDER, CLOSE; a branch none of them claims shows as offline. Util's
 * other rules the screens share: order types, prices and currency, dp.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStatusRulesTest {

    /**
     * Flags come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Branch branch(boolean active, boolean offline, boolean archive, String... flags) {
        Branch branch = new Branch();
        branch.setActive(active);
        branch.setOffline(offline);
        branch.setArchive(archive);
        List<LocationMetaData> metaDatas = new ArrayList<>();
        for (int i = 0; i < flags.length; i += 2) {
            LocationMetaData metaData = new LocationMetaData();
            metaData.setParamName(flags[i]);
            metaData.setParamValue(flags[i + 1]);
            metaDatas.add(metaData);
        }
        branch.setLocationMetaDatas(metaDatas);
        return branch;
    }

    /** The badge the card shows. */
    private static String badge(Branch branch) {
        // Order matters: a branch open for both ASAP and pre-ordering shows OPEN.
        if (Util.checkBranchStatus(branch, "OPEN")) return "OPEN";
        if (Util.checkBranchStatus(branch, "PREORDER")) return "PREORDER";
        if (Util.checkBranchStatus(branch, "CLOSE")) return "CLOSE";
        return "OFFLINE";
    }

    @Test
    public void openPreOrderClosedAndOffline() {
        String[] asap = {"nowBranchOpenForASAP", "true", "branchOnlineForASAP", "true"};
        // The upper-case TRUE still counts, so the value is matched without regard to case.
        String[] preOrder = {"nowBranchOpenForPreOrdering", "TRUE", "branchOnlineForPreOrdering", "true"};
        assertEquals("OPEN", badge(branch(true, false, false, asap)));
        // ASAP wins over pre-ordering when both are available.
        assertEquals("OPEN", badge(branch(true, false, false,
                "nowBranchOpenForASAP", "true", "branchOnlineForASAP", "true",
                "nowBranchOpenForPreOrdering", "true", "branchOnlineForPreOrdering", "true")));
        assertEquals("PREORDER", badge(branch(true, false, false, preOrder)));
        // A branch with no flags at all counts as closed.
        assertEquals("CLOSE", badge(branch(true, false, false)));
        // Closed by the clock while online is still CLOSE.
        assertEquals("CLOSE", badge(branch(true, false, false, "nowBranchOpenForASAP", "false", "branchOnlineForASAP", "true")));
        // Inactive, offline or archived branches are offline whatever their flags say.
        assertEquals("OFFLINE", badge(branch(false, false, false, asap)));
        assertEquals("OFFLINE", badge(branch(true, true, false, asap)));
        assertEquals("OFFLINE", badge(branch(true, false, true, preOrder)));
    }

    @Test
    public void openNowButNotOnlineIsNeitherOpenNorClosed() {
        // Open by the clock but not taking orders online: not open, and not closed either
        // (closed needs both "now" flags false), so the card shows it as offline.
        Branch branch = branch(true, false, false, "nowBranchOpenForASAP", "true", "branchOnlineForASAP", "false");
        assertEquals("OFFLINE", badge(branch));
    }

    @Test
    public void branchWithoutServicesTakesNoOrderType() {
        // Open and online flags alone are not enough: the branch lists no services, so every order
        // type is refused.
        Branch branch = branch(true, false, false, "nowDeliveryOpenForASAP", "true", "deliveryOnlineForASAP", "true",
                "nowCollectionOpenForASAP", "true", "collectionOnlineForASAP", "true");
        for (String type : new String[]{"DELIVERY", "COLLECTION", "CURB-SIDE", "CATERING"})
            assertFalse(type, Util.canOrderWithOrderType(branch, type, "NOW"));
    }

    /** A company with language locales but no CompanyLocale: its default locale, else en_GB. */
    @Test
    public void companyWithoutCompanyLocale() {
        // Only languageLocales is set; the default en/GB entry decides the currency.
        Company company = new Gson().fromJson("{\"languageLocales\": [{\"language\": \"en\", \"country\": \"GB\", \"isDefault\": true}]}", Company.class);
        // 10.5 is shown with two decimals: £10.50.
        assertEquals("\u00A310.50", Util.convertStringCurrencyFomatter(RuntimeEnvironment.getApplication(), company, new BigDecimal("10.5")));
        assertEquals("GBP", Util.getCompanyCurrency(company));
        assertEquals("\u00A3", Util.getCompanyCurrencySymbol(company));
    }

    @Test
    public void pixelsToDpOnLowAndHighDensity() {
        // setQualifiers changes the density for the calls that follow.
        RuntimeEnvironment.setQualifiers("ldpi");
        // ldpi is density 0.75: 6 / 0.75 = 8.
        assertEquals(8, Util.convertPixelsToDp(6, RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("hdpi");
        // hdpi is density 1.5: 30 / 1.5 = 20.
        assertEquals(20, Util.convertPixelsToDp(30, RuntimeEnvironment.getApplication()));
    }
}
