package app.bridge

import app.common.ObjectHolder
import android.print.PrintJob

// A print job being watched; its end is reported through [resultHolder].
class PrintJobWatcher(val resultHolder: ObjectHolder, var printJob: PrintJob?)
