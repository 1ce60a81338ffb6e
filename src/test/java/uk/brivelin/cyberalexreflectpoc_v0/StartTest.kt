package uk.brivelin.cyberalexreflectpoc_v0

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The start: MainActivity on a first run shows Home; a picture of the screen goes to target/screen.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {
    @Test
    fun firstRunShowsHome() {
        launchApp().onActivity { activity ->
            compose.onNodeWithText("Group 1").assertIsDisplayed()
            compose.onNodeWithText("Ungrouped").assertIsDisplayed()
            val view = activity.window.decorView
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
