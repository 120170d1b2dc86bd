/*
 * A marker interface with no members, passed to StateCallback's methods.
 */
package callback

interface StateSource
