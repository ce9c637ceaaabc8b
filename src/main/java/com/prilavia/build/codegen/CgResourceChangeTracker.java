package com.prilavia.build.codegen;

/**
 * The context of a parse, handed on to the DOM builder for incremental builds. Nothing in this
 * project reads it yet, so it holds nothing.
 */
public class CgResourceChangeTracker {
}
