// Stand-in for the document library's async processor: only the start of the total count.
package org.apache.tika.pipes.async

import org.apache.tika.pipes.pipesiterator.TotalCounter

class AsyncProcessor {
    companion object {
        fun a(processor: AsyncProcessor, counter: TotalCounter) {
            counter.startTotalCount()
        }
    }
}
