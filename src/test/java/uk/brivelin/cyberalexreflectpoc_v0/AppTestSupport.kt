package uk.brivelin.cyberalexreflectpoc_v0

import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File

/** The app's state file, written before a launch to start from a saved state. */
fun stateFile(): File = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "brivelin_reflect_state.json")

/** Starts MainActivity as Android does, after writing [savedState] to the state file when it is given. */
fun launchApp(savedState: String? = null): ActivityScenario<MainActivity> {
    savedState?.let { stateFile().writeText(it) }
    return ActivityScenario.launch(MainActivity::class.java)
}
