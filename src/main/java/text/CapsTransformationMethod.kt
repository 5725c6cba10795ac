package text

typealias CapsTransformationMethod = app.text.CapsTransformationMethod
