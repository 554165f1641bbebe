package app.widget;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.fenlalia.gjd.beans.Child;

/*
 * used to parse child list
 */
public final class ChildListTypeToken extends TypeToken<List<Child>> {
}
