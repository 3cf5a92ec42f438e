package com.renlatia.tonkpro;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserSeesLoginButtonsAndGuestReachesLobby() throws Exception {
        Host host = Host.launch();
        assertNotNull(host.awaitSent("ENV", 15000));
        assertTrue(host.await(() -> host.view(R.id.const_loginbtn).getVisibility() == android.view.View.VISIBLE, 5000));
        host.tap(R.id.btn_guest);
        JSONObject login = host.awaitSent("LOGIN", 5000);
        assertEquals("guest", login.getJSONObject("data").getString("ult"));
        assertTrue(host.awaitScreen(HomeScreen.class, 10000));
        System.out.println(host.opened + host.texts());
    }
}
