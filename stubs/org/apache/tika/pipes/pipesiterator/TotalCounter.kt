// Stand-in for the document library's total counter.
package org.apache.tika.pipes.pipesiterator

fun interface TotalCounter {
    fun startTotalCount()
}
