package com.talviria.wifiwarrior;

import static com.talviria.wifiwarrior.Screen.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startListsTheNetworksAroundSortedBySignal() {
        MainActivity activity = start(OLD, CAFE, HOME);
        assertEquals(Arrays.asList("HomeNet: Secured with WPA2", "CoffeeShop: ", "OldRouter: Secured with WEP"), rows(activity));
    }
}
