package ly.img.android.pesdk.backend.model.state

/** The state of the editor's view; its events are named "EditorShowState.*". */
class EditorShowState
