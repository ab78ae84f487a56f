/*
 * Checks the stored user list: both logins are kept by username and the latest one is current.
 * Logging out clears only the current user, which remains available as the last user.
 */
package com.zx.common.user

import com.google.gson.Gson
import com.zx.common.CommonApp
import com.zx.common.bean.AgentLoginResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonApp::class)
class UserStorageTest {

    /**
     * Gson builds the result from JSON carrying only username, agentNo and token; for example, u1
     * gives agentNo A-u1.
     */
    private fun agent(name: String, token: String): AgentLoginResult =
        Gson().fromJson("{\"username\":\"$name\",\"agentNo\":\"A-$name\",\"token\":\"$token\"}", AgentLoginResult::class.java)

    @Test
    fun twoLoginsAreListedAndLogoutClearsOnlyTheCurrentUser() = runBlocking {
        agent("u1", "t1").setUser()
        agent("u2", "t2").setUser()
        assertEquals("u2", getUser()!!.username)
        assertEquals(setOf("u1", "u2"), getUserList().keys)
        logoutUser()
        assertNull(getUser())
        assertEquals("u2", getLastUser()!!.username)
    }
}
