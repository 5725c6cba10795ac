package app.text

typealias CapsTransformationMethod = com.scopely.fontain.transformationmethods.CapsTransformationMethod
