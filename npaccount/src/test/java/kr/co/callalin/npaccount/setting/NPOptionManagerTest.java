/*
 * Checks that NPOptionManager keeps options in the common preferences, so they survive disposing
 * of the singleton, and how setOptions filters what it is given. The preference controller must be
 * initialised before any options are set. setUp leaves the list [2, 99, 0, 11] with Google sign-in
 * on and NGSM off, and the tests read them back as a list string and int flags.
 */
package kr.co.callalin.npaccount.setting;

import static org.junit.Assert.assertEquals;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NPOptionManagerTest {

    @Before
    public void setUp() {
        NXToyCommonPreferenceController.getInstance().initialize(RuntimeEnvironment.getApplication());
        // Only 2 and 11 of these are kept, as the restart test reads back [2, 11].
        NPOptions options = new NPOptions(Arrays.asList(2, 99, 0, 11));
        options.setGoogleSignInInsteadOfGcidLogin(true);
        options.setNgsmEnabled(false);
        NPOptionManager.getInstance().setOptions(options);
    }

    private static void assertOptions(String loginTypes, int googleSignIn, int ngsm) {
        NPOptions read = NPOptionManager.getInstance().getOptions();
        assertEquals(loginTypes, String.valueOf(read.getLoginTypeList()));
        assertEquals(googleSignIn, read.getGoogleSignInInsteadOfGcidLogin());
        assertEquals(ngsm, read.getNgsmEnabled());
    }

    @Test
    public void optionsSetAreReadBackAfterARestart() {
        // Dropping the singleton forces the next getInstance to load from the preferences again.
        // That loading needs the controller initialised again.
        NPOptionManager.disposeOfInstance();
        NXToyCommonPreferenceController.getInstance().initialize(RuntimeEnvironment.getApplication());

        assertOptions("[2, 11]", 1, 0);
    }

    @Test
    public void invalidListsUnsetFlagsAndNullKeepTheStoredValuesALoneDefaultResetsTheList() {
        // A list of only rejected values with both flags unset changes nothing, and null is
        // ignored as well.
        NPOptions unset = new NPOptions(Arrays.asList(99, -3));
        NPOptionManager.getInstance().setOptions(unset);
        NPOptionManager.getInstance().setOptions(null);
        assertOptions("[2, 11]", 1, 0);

        // A list of just 0 clears the stored list to []. ngsm set to true reads back as 1, and the
        // unset Google flag keeps its 1.
        NPOptions reset = new NPOptions(Collections.singletonList(0));
        reset.setNgsmEnabled(true);
        NPOptionManager.getInstance().setOptions(reset);
        assertOptions("[]", 1, 1);
    }
}
