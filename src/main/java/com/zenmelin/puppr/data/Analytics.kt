/*
 * Wraps Firebase Analytics in a singleton, where each on method turns a UI action into a named
 * event with a Bundle built from chained helpers. Pack and lesson titles lose their spaces before
 * logging, and purchase or lock state comes from AppState. Events logged before init are dropped
 * silently.
 */
package com.zenmelin.puppr.data

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import app.state.AppState
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
	/**
	 * Null until init runs, and logEvent skips every call while it is null.
	 */
	var fb: FirebaseAnalytics? = null
	fun init(context: Context) {
		fb = FirebaseAnalytics.getInstance(context)
	}

	fun logEvent(name: String, bundle: Bundle?) {
		fb?.logEvent(name, bundle)
	}

	fun onPackClicked(context: Context, lessonPack: LessonPack) {
		// For example, the title Basic Tricks gives name BasicTricks and, when the pack is
		// unlocked, name_suffix BasicTricks_purchased.
		val filteredPath = lessonPack.title.replace(" ", "")
		val isPackPurchased = !AppState.isPackLocked(lessonPack)
		logEvent("pressed_pack",
				Bundle()
						.ptString("name", filteredPath)
						.ptString("name_suffix", "${filteredPath}_${if (isPackPurchased) "purchased" else "not_purchased"}")
						.ptBoolean("purchased", isPackPurchased))
	}

	fun onLessonClicked(context: Context, lessonPack: LessonPack, lesson: Lesson) {
		val filteredPath = lesson.title.replace(" ", "")
		val isPackPurchased = !AppState.isPackLocked(lessonPack)
		// The lesson's name_suffix and locked value follow the lesson lock, while the pack fields
		// follow the pack lock, so the two can differ.
		val isLessonLocked = AppState.isLessonLocked(lessonPack, lesson)
		val filteredPackPath = lessonPack.title.replace(" ", "")
		logEvent("pressed_lesson",
				Bundle()
						.ptString("name", filteredPath)
						.ptString("name_suffix", "${filteredPath}_${if (!isLessonLocked) "purchased" else "not_purchased"}")
						.ptBoolean("locked", isLessonLocked)
						.ptString("pack_name", filteredPackPath)
						.ptString("pack_name_suffix", "${filteredPackPath}_${if (isPackPurchased) "purchased" else "not_purchased"}")
						.ptBoolean("pack_purchased", isPackPurchased))
	}

	/**
	 * A null source logs current_screen as null.
	 */
	fun onClickerClicked(source: View?) = logEvent("pressed_clicker", Bundle()
			.ptString("current_screen", source?.javaClass?.simpleName))

	fun onBuyClicked(context: Context, lessonPack: LessonPack, lesson: Lesson?) {
		val packName = lessonPack.title.replace(" ", "")
		// When lesson is null, lesson_name is logged as null and only the pack identifies the
		// purchase.
		val lessonName = lesson?.title?.replace(" ", "")
		logEvent("pressed_buy", Bundle()
				.ptString("pack_name", packName)
				.ptString("lesson_name", lessonName))
	}

	fun onUnlockClicked(context: Context, lessonPack: LessonPack) {
		val filteredPath = lessonPack.title.replace(" ", "")
		logEvent("pressed_shopping_cart", Bundle()
				.ptString("pack_name", filteredPath))
	}

	fun onSettingsClicked(screen: View) = logEvent("pressed_settings", Bundle()
			.ptString("current_screen", screen.javaClass.simpleName))

	fun onDogNameChanged() = logEvent("changed_dog_name",null)

	fun onTutorialStarted() = logEvent("tutorial_begin",null)

	fun onTutorialEnd() = logEvent("tutorial_complete",null)

	/**
	 * The is_puppr parameter carries whatever isMale flag the caller passes, and the same applies
	 * to the Twitter and Instagram events.
	 */
	fun onFbPressed(isMale: Boolean) = logEvent("pressed_fb_about", Bundle()
			.ptBoolean("is_puppr", isMale))

	fun onTwitterPressed(isMale: Boolean) = logEvent("pressed_twitter_about", Bundle()
			.ptBoolean("is_puppr", isMale))

	fun onInstagramPressed(isMale: Boolean) = logEvent("pressed_instagram_about", Bundle()
			.ptBoolean("is_puppr", isMale))
}

/**
 * Each helper returns the same Bundle, so several puts can be chained in one expression.
 */
@SuppressLint("NewApi")
private fun Bundle.ptBoolean(key: String, value: Boolean) = apply { putBoolean(key, value) }

@SuppressLint("NewApi")
private fun Bundle.ptString(key: String, value: String?) = apply { putString(key, value) }
