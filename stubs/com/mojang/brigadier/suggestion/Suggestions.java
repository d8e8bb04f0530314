// Stand-in for Brigadier (not served): the texts suggested on Tab.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
