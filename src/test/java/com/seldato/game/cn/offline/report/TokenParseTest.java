package com.seldato.game.cn.offline.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TokenParseTest {

    private static final String OK = "{\"status\":\"ok\",\"data\":{\"access_token\":\"at\",\"expires_in\":\"7200\","
            + "\"scope\":\"all\",\"refresh_token\":\"rt\"}}";

    private static String fields(Object token) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : new String[] { "accessToken", "expiresIn", "scope", "refreshToken" }) {
            Field field = token.getClass().getDeclaredField(name);
            field.setAccessible(true);
            text.append(field.get(token)).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void okAnswerGivesItsFields() throws Exception {
        assertEquals("at 7200 all rt", fields(AccessToken.parse(OK)));
        assertEquals("at 7200 all rt", fields(TokenInfo.parse(OK)));
    }

    @Test
    public void otherAnswersGiveNull() {
        for (String answer : new String[] { "", OK.replace("\"ok\"", "\"error\""), OK.replace("scope", "other"), "{" }) {
            assertNull(AccessToken.parse(answer));
            assertNull(TokenInfo.parse(answer));
        }
    }
}
