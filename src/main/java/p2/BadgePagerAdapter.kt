package p2

typealias BadgePagerAdapter = com.zenmelin.puppr.flow.screens.profile.badge.BadgeUnlockPager
