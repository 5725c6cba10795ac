/*
 * Singleton lookup over lesson packs that initLessonPacks loads; packs may hold nested packs and
 * lessons, and searches go one level deep.
 */
package com.zenmelin.puppr.data

import android.content.Context
import loader.LessonPackLoader
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack

object LessonDataHelper {
	/**
	 * Null until initLessonPacks runs. Every lookup tolerates null and then finds nothing.
	 */
	var lessonPacks: List<LessonPack>? = null

	fun standardValues(): List<LessonPack> {
		return lessonPacks?.filter { it.standard } ?: kotlin.collections.emptyList<LessonPack>()
	}

	fun initLessonPacks(context: Context) {
		lessonPacks = LessonPackLoader().load(context)
	}

	fun allValues(): List<LessonPack> {
		// toList returns a new list, so callers cannot change the stored packs through it.
		return lessonPacks?.toList() ?: kotlin.collections.emptyList()
	}

	fun lessonPackWithSku(sku: String): LessonPack? {
		// If SKUs repeat, the first matching pack in load order wins.
		lessonPacks?.forEach { if (it.sku == sku) return it }
		return null
	}

	fun lessonPackWithKey(key: String): LessonPack? {
		// Tutorial resolves to a fixed pack, even when no packs are loaded.
		if (key == "Tutorial") {
			return LessonPack.TUTORIAL
		}
		// Nested packs are searched before top-level packs, so a nested key shadows a matching
		// top-level one.
		lessonPacks?.forEach { it.lessonPacks?.forEach { if (it.key == key) return it } }
		lessonPacks?.forEach { if (it.key == key) return it }
		return null
	}

	fun lessonWithKey(key: String): Lesson? {
		// TODO lessons are searched for in multiple places. Make 1 database / "source of truth"
		if (key == "ClickerTraining") {
			return LessonPack.CLICKERTRAINING
		}
		return lessonFromKey(key)
	}

	fun lessonFromKey(key: String): Lesson? {
		lessonPacks?.forEach {
			// Within each top-level pack, lessons in nested packs are checked before the pack's
			// own lessons, and the first match returns.
			it.lessonPacks?.forEach { it.lessons?.forEach { if (it.key == key) return it } }
			it.lessons?.forEach { if (it.key == key) return it }
		}
		return null
	}

}
