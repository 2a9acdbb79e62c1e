/*
 * Activity that initializes the library in onCreate the way a game does. The request postman,
 * session manager, common preferences and provider manager are given this activity, and lifecycle
 * forwarding is registered with the Application.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.NXPActivityLifecycleCallbackManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * A game app's activity: it initializes the library as it starts, as a game does.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NXToyRequestPostman.getInstance().initialize(this);
        NXToySessionManager.getInstance().initialize(this);
        NXToyCommonPreferenceController.getInstance().initialize(this);
        // Because it is registered with the Application, the manager also receives lifecycle
        // events of activities that start later.
        NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(getApplication());
        NXPProviderManager.getInstance().initialize(this);
    }
}
