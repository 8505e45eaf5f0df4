/*
 * Robolectric plugin of the stand-in server: before each test's application starts, it makes sure the
 * app's one server setting (system property app.server) names this machine, so no test reaches an
 * address that the code names, whether or not the test starts the stand-in server.
 */
package stubserver;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class ServerSetting implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        StubServer.url();
    }
}
