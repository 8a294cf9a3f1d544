/*
 * Checks the warning levels and prompt texts MonitoringModule derives from an age and a
 * temperature given in tenths of a degree, such as 375 for 37.5.
 */
package business.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import testutil.AppTest;

import java.util.Arrays;

public class MonitoringModuleLevelsTest extends AppTest {

    private final MonitoringModule module = MonitoringModule.getInstance();

    @Test
    public void warningLevelsFollowTheAgeInMonths() {
        // Ages 0 to 24 get four levels, and from 25 on three, whose first level moves between 371,
        // 373 and 375 with age.
        assertEquals(Arrays.asList(375, 381, 385, 395), module.getDefaultWarnTemperature(0));
        assertEquals(Arrays.asList(375, 381, 385, 395), module.getDefaultWarnTemperature(24));
        assertEquals(Arrays.asList(371, 381, 390), module.getDefaultWarnTemperature(25));
        assertEquals(Arrays.asList(373, 381, 390), module.getDefaultWarnTemperature(100));
        assertEquals(Arrays.asList(375, 381, 390), module.getDefaultWarnTemperature(468));
        assertEquals(Arrays.asList(373, 381, 390), module.getDefaultWarnTemperature(721));
        // A negative age gives three zero levels instead of failing.
        assertEquals(Arrays.asList(0, 0, 0), module.getDefaultWarnTemperature(-1));
    }

    @Test
    public void promptsFollowAgeAndTemperature() {
        // At age 6, 369 reads as normal while 375 already reads as a low fever.
        assertEquals("宝宝的体温很正常,请不用担心~", module.getPromptInfoWithTemperature(6, 369));
        assertEquals("宝宝有点儿低烧,要注意观察哦~", module.getPromptInfoWithTemperature(6, 375));
        assertEquals("宝宝发高烧了,快带宝宝去医院吧！", module.getPromptInfoWithTemperature(24, 395));
        assertEquals("孩子发高烧了,如果服药不管用的话快去医院吧！", module.getPromptInfoWithTemperature(48, 391));
        // At age 800, 340 gives the plain under-care message.
        assertEquals("体温看护中,请您放心的陪伴吧。", module.getPromptInfoWithTemperature(800, 340));
        assertEquals("孩子发烧了,家里有没有发烧药？", module.getPromptInfoWithTemperature(30, 385));
    }
}
