package uk.brivelin.cyberalexreflectpoc_v0

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel

val context: Application get() = ApplicationProvider.getApplicationContext()

/** The app's state file, written before a launch to start from a saved state. */
fun stateFile(): File = File(context.filesDir, "brivelin_reflect_state.json")

/** Each test starts MainActivity through [launchApp] and sees its screen through [compose]. */
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Starts MainActivity as Android does, after writing [savedState] to the state file when it is given. */
    fun launchApp(savedState: String? = null): ActivityScenario<MainActivity> {
        savedState?.let { stateFile().writeText(it) }
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    }

    // The view model factory keeps the first Application that it saw in a static, and each test has its own.
    @Before fun forgetEarlierApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @After fun closeApp() {
        scenario?.close()
    }
}

/** The view model that MainActivity's App got with viewModel(). */
fun ActivityScenario<MainActivity>.vm(): AppViewModel {
    lateinit var vm: AppViewModel
    onActivity { vm = ViewModelProvider(it)[AppViewModel::class.java] }
    return vm
}

/** The alarms scheduled now, by the action of the intent that each sends. */
fun alarmsByAction() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    .scheduledAlarms.associateBy { shadowOf(it.operation).savedIntent.action }
