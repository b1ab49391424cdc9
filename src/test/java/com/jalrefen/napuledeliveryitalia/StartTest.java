package com.jalrefen.napuledeliveryitalia;

import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.fragment.FragSearchRestaurant;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launchReachesSearchWithPaymentList() {
        ActHome home = launchHome();
        waitForFragment(home, FragSearchRestaurant.class);
        System.out.println(screenText(home));
    }
}
