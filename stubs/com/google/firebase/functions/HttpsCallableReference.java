// Stand-in for Firebase Functions' HttpsCallableReference: the data goes to FunctionsServer as plain JSON-like values.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.CustomClassMapper;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return FunctionsServer.call(name, CustomClassMapper.convertToPlainJavaTypes(data));
    }
}
