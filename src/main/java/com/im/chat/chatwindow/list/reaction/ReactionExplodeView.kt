/*
 * Draws a short burst of copies of one reaction drawable. explode stores the drawable, clears the
 * particles and flags re-seeding, then posts markStart so timing starts on a later main-thread
 * pass. The next onDraw seeds seven particles from the measured bounds. Each particle advances its
 * own progress by a fixed step per frame and is removed when finished, and drawing re-schedules
 * itself while any remain. The reversed flag changes spawn spread, path, growth and fading.
 */
package com.im.chat.chatwindow.list.reaction

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.lorrotor.components.CubicBezierInterpolator
import com.lorrotor.utilities.BaseAndroidUtilities
import com.lorrotor.utilities.Utilities

class ReactionExplodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var startTime = 0L
    private val particles = ArrayList<Particle>()
    private var reversed = false
    private val bounds = Rect()
    private var needsInit = true

    init {
        setWillNotDraw(false)
    }

    /**
     * Measured from startTime, not from particle progress, so it goes negative if particles
     * outlive DEFAULT_DURATION, e.g. 1500 ms elapsed gives -300.
     */
    val remainingTime: Long
        get() = if (hasNoParticles()) 0L else DEFAULT_DURATION - (System.currentTimeMillis() - startTime)

    fun hasNoParticles() = particles.isEmpty()

    private var drawable: Drawable? = null

    /**
     * A null drawable is ignored and any running burst continues; particles are seeded in onDraw
     * rather than here.
     */
    fun explode(reactionDrawable: Drawable?) {
        if (reactionDrawable == null) {
            return
        }
        this.drawable = reactionDrawable
        particles.clear()
        needsInit = true
        post {
            markStart()
        }
    }

    private fun markStart() {
        startTime = System.currentTimeMillis()
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once cleared, remainingTime reports 0 and the invalidate loop stops; needsInit stays
        // false, so nothing is drawn until explode runs again.
        particles.clear()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return

        if (needsInit) {
            // Particles are added one by one so each reset spaces itself from those already
            // placed.
            for (i in 0 until 7) {
                val particle = Particle()
                particle.reset()
                particles.add(particle)
            }
            needsInit = false
        }

        var i = 0
        // Index loop with removeAt and i-- so a removal doesn't skip the next particle; a particle
        // is still drawn on the frame it reaches 1.
        while (i < particles.size) {
            particles[i].draw(canvas)
            if (particles[i].progress >= 1f) {
                particles.removeAt(i)
                i--
            }
            i++
        }
        if (!particles.isEmpty()) {
            postInvalidateOnAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Particle coordinates are fractions of this rect, so it must be set before onDraw seeds
        // particles.
        bounds.set(0, 0, measuredWidth, measuredHeight)
    }

    inner class Particle {
        var x = 0f
        var y = 0f
        var xLimit = 0f
        var size = 0f
        var spread = 0f
        var startY = 0f
        var endY = 0f
        var progress = 0f
        var angle = 0f

        /**
         * The fraction runs 0..0.99 in steps of 0.01; reversed widens the range, e.g. width 100
         * gives -25..123.5.
         */
        private fun randomX(): Float =
            if (reversed) (-0.25f * bounds.width() + bounds.width() * 1.5f * (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f)) else (bounds.width() * (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f))

        private fun randomY(): Float =
            0.65f * bounds.height() * (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f)

        fun draw(canvas: Canvas) {
            val drawable = drawable ?: return

            // Progress moves a fixed 16/DEFAULT_DURATION per drawn frame (75 frames at 1200),
            // independent of real elapsed time.
            progress = Utilities.clamp(progress + 16f / DEFAULT_DURATION, 1f, 0f)

            val finalX = BaseAndroidUtilities.lerp(xLimit, x, CubicBezierInterpolator.EASE_OUT.getInterpolation(progress))
            val finalY: Float
            // Two phases: the first 30% eases from startY to y, the rest accelerates from y to
            // endY; progress 0.65 gives ti 0.5.
            if (progress < 0.3f) {
                val ti = progress / 0.3f
                finalY = BaseAndroidUtilities.lerp(startY, y, CubicBezierInterpolator.EASE_OUT.getInterpolation(ti))
            } else {
                val ti = (progress - 0.3f) / 0.7f
                finalY = BaseAndroidUtilities.lerp(y, endY, CubicBezierInterpolator.EASE_IN.getInterpolation(ti))
            }
            val finalSize = BaseAndroidUtilities.lerp(size, spread, CubicBezierInterpolator.EASE_OUT.getInterpolation(progress))

            val alpha: Float
            if (reversed)
                alpha = 1.0f
            else {
                // Fades over dp(16) past 80% of the height; 8dp past that line gives alpha 0.5.
                val fadeThreshold = 0.8f * bounds.height()
                alpha = if (finalY > fadeThreshold) {
                    1f - Utilities.clamp((finalY - fadeThreshold) / BaseAndroidUtilities.dp(16f).toFloat(), 1f, 0f)
                } else {
                    1.0f
                }
            }

            // Scaling by alpha makes fading particles shrink too.
            val halfSize = (finalSize / 2f) * alpha

            canvas.save()
            canvas.rotate(angle, finalX, finalY)

            // An extra fade-in over the first 20% of progress; at 0.1 with alpha 1 this gives 127.
            drawable.alpha = (255 * alpha * Utilities.clamp(progress / 0.2f, 1f, 0f)).toInt()
            drawable.setBounds(
                (finalX - halfSize).toInt(),
                (finalY - halfSize).toInt(),
                (finalX + halfSize).toInt(),
                (finalY + halfSize).toInt()
            )
            drawable.draw(canvas)

            canvas.restore()
        }

        /**
         * Samples 20 candidates and keeps the one whose nearest existing particle is farthest
         * (squared distance); with no particles every candidate ties, so the first wins.
         */
        fun reset() {
            progress = 0f
            x = randomX(); y = randomY()
            var farthestMinDistance = 0f

            // X/Y: Find Farthest point from other particles
            for (i in 0..19) {
                val tmpX = randomX()
                val tmpY = randomY()

                var minDistance = Int.MAX_VALUE.toFloat()
                for (j in particles.indices) {
                    val distanceX = particles[j].x - tmpX
                    val distanceY = particles[j].y - tmpY
                    val distance = distanceX * distanceX + distanceY * distanceY
                    if (distance < minDistance) {
                        minDistance = distance
                    }
                }

                if (minDistance > farthestMinDistance) {
                    x = tmpX
                    y = tmpY
                    farthestMinDistance = minDistance
                }
            }

            xLimit = 0.5f * bounds.width()
            if (reversed) {
                xLimit = 0.8f * bounds.width()
            }

            startY = 0.45f * bounds.height() + 0.10f * bounds.height() * (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f)

            // Size
            if (reversed) {
                size = 0.05f * bounds.width() + 0.10f * bounds.width() * (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f)
                spread = size * (1.5f + (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f) * 1.5f)
                // Overwrites the sampled y with a point near the top, so in reversed mode the
                // spacing search only affects x.
                y = size / 2f + 0.10f * bounds.height() * (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f)
                endY = bounds.height() + size
            } else {
                size = 0.10f * bounds.width() + 0.10f * bounds.width() * (Math.abs(Utilities.fastRandom.nextInt() % 100) / 100f)
                spread = size * 1.5f
                endY = y + bounds.height()
            }
            angle = 0f
        }
    }


    companion object {
        /**
         * Shared by all instances; changing it alters both remainingTime and the per-frame step.
         */
        @JvmStatic
        var DEFAULT_DURATION = 1200L
    }

}
