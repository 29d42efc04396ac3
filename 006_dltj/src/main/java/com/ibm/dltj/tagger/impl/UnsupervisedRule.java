package com.ibm.dltj.tagger.impl;

/**
 * A rule of the unsupervised rule-based tagger: where a token's ambiguous tag is {@code chi} and
 * the neighbour at {@code location} (-1 previous, 1 next) has the feature (a tag or a word), the
 * token gets the tag {@code predicate}. Lower priority numbers were learned first.
 */
class UnsupervisedRule<T> {

    private final Condition<?, T> condition;
    private final T predicate;
    private final int priority;

    UnsupervisedRule(Condition<?, T> condition, T predicate, int priority) {
        this.condition = condition;
        this.predicate = predicate;
        this.priority = priority;
    }

    Condition<?, T> condition() {
        return condition;
    }

    T predicate() {
        return predicate;
    }

    int priority() {
        return priority;
    }

    /**
     * The context of a rule: a neighbour feature (a tag or a word), its location and the
     * ambiguous tag of the token. Equal conditions are the same key of a rule book.
     */
    static class Condition<F, T> {

        private final F feature;
        private final int location;
        private final T chi;

        Condition(F feature, int location, T chi) {
            this.feature = feature;
            this.location = location;
            this.chi = chi;
        }

        /** The same context with the ambiguous tag {@code chi}. */
        static <T> Condition<?, T> fromContext(Condition<?, T> context, T chi) {
            return new Condition<Object, T>(context.feature, context.location, chi);
        }

        F feature() {
            return feature;
        }

        int location() {
            return location;
        }

        T chi() {
            return chi;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Condition)) {
                return false;
            }
            Condition<?, ?> c = (Condition<?, ?>) obj;
            return location == c.location && java.util.Objects.equals(feature, c.feature)
                && java.util.Objects.equals(chi, c.chi);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(feature, location, chi);
        }
    }
}
