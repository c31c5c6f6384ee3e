/*
 * Stand-in for a host product (not part of the tool): a class of the cockpit product's jar, whose
 * jar version is the product version the extension reports.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

public class CockpitNorm {
}
