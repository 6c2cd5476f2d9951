package com.quadarix.core;

import hb.c_2;

/**
 * Holds two rules, tagged with the names selection and highlight.
 */
class DisplayRuleOverrides {

    @c_2("selection")
    MPImmutableDisplayRule selection;

    @c_2("highlight")
    MPImmutableDisplayRule highlight;
}
