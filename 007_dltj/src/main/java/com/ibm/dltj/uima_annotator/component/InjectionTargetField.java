package com.ibm.dltj.uima_annotator.component;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * A field of an annotator and the injection annotation found on it.
 */
final class InjectionTargetField {
    private final Field _field;
    private final Annotation _annotation;

    InjectionTargetField(Field field, Annotation annotation) {
        _field = field;
        _annotation = annotation;
    }

    Field getField() {
        return _field;
    }

    Annotation getAnnotation() {
        return _annotation;
    }
}
