// Stand-in for the lifecycle library's creation extras (b_2), in the package where
// ViewModelFactory resolves it.
package app.factory

class Y {
    class b_2
}
