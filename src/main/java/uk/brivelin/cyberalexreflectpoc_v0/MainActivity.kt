/*
 * When the activity is created, it hands its entire window to the composable App as its content.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            App()
        }
    }
}
