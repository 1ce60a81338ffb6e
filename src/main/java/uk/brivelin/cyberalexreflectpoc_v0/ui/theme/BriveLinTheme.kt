/*
 * Wraps the app's content in a Material 3 theme and paints a full-screen radial gradient behind
 * it. The theme uses a fixed dark colour scheme, custom rounded shapes and default typography.
 * Private palette values are mapped into the scheme. Callers pass their UI as the content lambda,
 * which then reads colours and shapes through MaterialTheme. The scheme is always dark, whatever
 * the system setting.
 */
package uk.brivelin.cyberalexreflectpoc_v0.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ------------------------------------------------------------
// Cyber Blue core palette
// ------------------------------------------------------------
private val CyberBg = Color(0xFF020617)

/**
 * Used as the scheme's surface, with TextPrimary drawn on it.
 */
private val CyberSurface = Color(0xFF070B1C)

/**
 * Maps to surfaceVariant, paired with TextMuted as onSurfaceVariant for lower-emphasis text on
 * panels.
 */
private val CyberPanel = Color(0xFF000824)
private val CyberPanel2 = Color(0xFF000818) // slightly different tint than Panel

/**
 * Becomes the scheme outline, a dim blue that stays close to the background.
 */
private val CyberOutline = Color(0xFF0C1D32)

/**
 * Serves as both onBackground and onSurface, so text looks the same on the backdrop and on
 * surfaces.
 */
private val TextPrimary = Color(0xFFE5E7EB)
private val TextMuted = Color(0xFF949BA7)

/**
 * NeonBlue is primary and MidBlue is secondary; both take the same near-black colour as their
 * on-colour.
 */
private val NeonBlue = Color(0xFF38BDF8)
private val NeonCyan = Color(0xFF0DCAF0)
private val MidBlue = Color(0xFF2E9CD0)

// ------------------------------------------------------------
// Gold accents
// ------------------------------------------------------------
private val Gold = Color(0xFFB59630)
/**
 * Drawn as onTertiaryContainer over the dark gold container, while Gold itself is the tertiary
 * colour.
 */
private val GoldHi = Color(0xFFE1C357)

// ------------------------------------------------------------
// MaterialTheme dark scheme
// ------------------------------------------------------------
private val CyberColorScheme = darkColorScheme(
    primary = NeonBlue,
    onPrimary = Color(0xFF00131E),

    secondary = MidBlue,
    onSecondary = Color(0xFF00131E),

    tertiary = Gold,
    onTertiary = Color(0xFF1B1400),
    tertiaryContainer = Color(0xFF3A2D00),
    onTertiaryContainer = GoldHi,

    background = CyberBg,
    onBackground = TextPrimary,

    surface = CyberSurface,
    onSurface = TextPrimary,

    surfaceVariant = CyberPanel,
    onSurfaceVariant = TextMuted,

    outline = CyberOutline
)

// ------------------------------------------------------------
// Shapes
// ------------------------------------------------------------
private val CyberShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(24.dp)
)

// ------------------------------------------------------------
// Theme wrapper
// ------------------------------------------------------------
@Composable
fun BriveLinTheme(
    content: @Composable () -> Unit
) {
    // Corner radii grow from 10 dp for extraSmall to 24 dp for extraLarge.
    MaterialTheme(
        colorScheme = CyberColorScheme,
        typography = Typography(),
        shapes = CyberShapes
    ) {
        // Full-screen radial backdrop behind all content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0xFF071A33), CyberBg),
                        radius = 1100f
                    )
                )
        ) {
            // Content is laid out inside the gradient Box, so every screen draws over the
            // backdrop. The gradient runs from its centre out to 1100 px, and beyond that the edge
            // colour CyberBg fills the rest.
            content()
        }
    }
}
