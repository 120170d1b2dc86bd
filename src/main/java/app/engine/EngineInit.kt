package app.engine

import io.flutter.embedding.engine.loader.FlutterLoader

// Starts the engine's work through its [loader].
class EngineInit(val loader: FlutterLoader)
