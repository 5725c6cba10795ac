/*
 * Defines the fixed catalogue of badges. Each entry ties a tier, a stored lookup key, drawable and
 * string resource ids, and the number of steps needed to earn it. Code that holds a saved key
 * turns it back into an entry with fromKey. It checks isProgressable to tell multi-step badges
 * from single-shot ones. Key matching is exact and case-sensitive, and the first entry in
 * declaration order wins.
 */
package com.zenmelin.puppr.data.content

import com.zenmelin.dogtrainer.R

/**
 * The key is the only string fromKey compares. The image, title, description and
 * description_unlocked fields hold Android resource ids, not text. steps defaults to 1, which
 * makes a badge single-shot.
 */
enum class Badge(
  val level: Level,
  val key: String,
  val image: Int,
  val title: Int,
  val description: Int,
  val description_unlocked: Int,
  val steps: Int = 1
) {

  HELLO_FRIEND(
    Level.USER,
    "HelloFren",
    R.drawable.badge_hellofren,
    R.string.badge_hello_friend,
    R.string.badge_hello_friend_desc,
    R.string.badge_hello_friend_desc_unlocked,
    1
  ),
  /**
   * With 3 steps this is one of the three progressable entries, along with SUPER_PUPPR and
   * ACTIVE_WOOFER.
   */
  DEDICATED_DOGGO(
    Level.USER,
    "DedicatedDoggo",
    R.drawable.badge_dedicateddoggo,
    R.string.badge_dedicated_doggo,
    R.string.badge_dedicated_doggo_desc,
    R.string.badge_dedicated_doggo_desc_unlocked,
    3
  ),
  SUPER_PUPPR(
    Level.PUPPR,
    "SuperPuppr",
    R.drawable.badge_superpuppr,
    R.string.badge_super_puppr,
    R.string.badge_super_puppr_desc,
    R.string.badge_super_puppr_desc_unlocked,
    3
  ),
  /**
   * At 100 steps this needs the largest count in the catalogue, so isProgressable is true for it.
   */
  ACTIVE_WOOFER(
    Level.PUPPR,
    "ActiveWoofer",
    R.drawable.badge_activewoofer,
    R.string.badge_active_woofer,
    R.string.badge_active_woofer_desc,
    R.string.badge_active_woofer_desc_unlocked,
    100
  ),
  COMMITTED_CANINE(
    Level.PUPPR,
    "CommittedCanine",
    R.drawable.badge_committedcanine,
    R.string.badge_committed_canine,
    R.string.badge_committed_canine_desc,
    R.string.badge_committed_canine_desc_unlocked,
    1
  ),
  GOOD_DOG(
    Level.PUPPR,
    "GoodDog",
    R.drawable.badge_gooddog,
    R.string.badge_good_dog,
    R.string.badge_good_dog_desc,
    R.string.badge_good_dog_desc_unlocked,
    1
  ),
  SILLY_DOG(
    Level.PUPPR,
    "SillyDog",
    R.drawable.badge_sillydog,
    R.string.badge_silly_dog,
    R.string.badge_silly_dog_desc,
    R.string.badge_silly_dog_desc_unlocked,
    1
  ),
  SILLY_V2_DOG(
    Level.PUPPR,
    "SillyDogV2",
    R.drawable.badge_sillydogv2,
    R.string.badge_sillier_dog,
    R.string.badge_sillyv2_dog_desc,
    R.string.badge_sillyv2_dog_desc_unlocked,
    1
  ),
  CHARMING_DOG(
    Level.PUPPR,
    "CharmingDog",
    R.drawable.badge_charmingdog,
    R.string.badge_charming_dog,
    R.string.badge_charming_dog_desc,
    R.string.badge_charming_dog_desc_unlocked,
    1
  ),
  TRICKY_DOG(
    Level.PUPPR,
    "TrickyDog",
    R.drawable.badge_trickydog,
    R.string.badge_tricky_dog,
    R.string.badge_tricky_dog_desc,
    R.string.badge_tricky_dog_desc_unlocked,
    1
  ),
  TRICKY_V2_DOG(
    Level.PUPPR,
    "TrickyDogV2",
    R.drawable.badge_trickydogv2,
    R.string.badge_trickier_dog,
    R.string.badge_trickyv2_dog_desc,
    R.string.badge_trickyv2_dog_desc_unlocked,
    1
  ),
  USEFUL_DOG(
    Level.PUPPR,
    "UsefulDog",
    R.drawable.badge_usefuldog,
    R.string.badge_useful_dog,
    R.string.badge_useful_dog_desc,
    R.string.badge_useful_dog_desc_unlocked,
    1
  ),
  SHOW_STEALER(
    Level.PUPPR,
    "ShowStealer",
    R.drawable.badge_showstealer,
    R.string.badge_show_stealer,
    R.string.badge_show_stealer_desc,
    R.string.badge_show_stealer_desc_unlocked,
    1
  ),
  AGILE_PAWS(
    Level.PUPPR,
    "AgilePaws",
    R.drawable.badge_agilitypaws,
    R.string.badge_agility,
    R.string.badge_agility_desc,
    R.string.badge_agility_desc_unlocked,
    1
  ),
  DISC_DOG(
    Level.PUPPR,
    "DiscDog",
    R.drawable.badge_discdog,
    R.string.badge_disc_dog,
    R.string.badge_disc_dog_desc,
    R.string.badge_disc_dog_desc_unlocked,
    1
  );

  /**
   * Only HELLO_FRIEND and DEDICATED_DOGGO use USER. Every other entry uses PUPPR.
   */
  enum class Level {
    USER,
    PUPPR
  }

  /**
   * Derived from steps, not stored. For example, SUPER_PUPPR with 3 steps gives true, while
   * GOOD_DOG with 1 step gives false.
   */
  val isProgressable: Boolean
    get() = steps > 1

  companion object {

    /**
     * Scans values() in declaration order on every call. An unknown key, a key in a different case
     * or an empty string returns null rather than throwing.
     */
    fun fromKey(key: String): Badge? = values().find { it.key == key }

  }

}
