package w6

typealias FontWeightSpan = spans.FontSpan
