package t6

typealias FontWeight = fonts.FontWeight
