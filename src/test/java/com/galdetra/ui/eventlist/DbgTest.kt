package com.galdetra.ui.eventlist

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galdetra.GaldeTraApplication
import com.galdetra.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DbgTest {
  @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()
  fun show(n: String) {
    val a = ApplicationProvider.getApplicationContext<GaldeTraApplication>()
    val b = composeRule.activity.application as GaldeTraApplication
    println("DBG $n provider=$a act=$b same=${a === b} dbA=${a.database} dbB=${b.database} path=${a.getDatabasePath("coc_war.db")}")
  }
  @Test fun t1() = show("t1")
  @Test fun t2() = show("t2")
  @Test fun t3() = show("t3")
}
