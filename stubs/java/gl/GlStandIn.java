package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The GL stand-in: these machines have no OpenGL, so libGDX's GL20/GL30 (and EGL's GL10) calls
 * come here. It draws nothing. It hands out increasing ids, reports every shader compiled and
 * every program linked, answers a program's attributes and uniforms from its shaders' source,
 * gives sane limits and a complete framebuffer, and takes every upload, so that libGDX's own
 * ShaderProgram, Mesh, Texture and FrameBuffer code runs. Any other call does nothing and
 * answers 0, false or "".
 */
public final class GlStandIn implements InvocationHandler
{
	private static final Pattern DECL = Pattern.compile(
		"\\b(attribute|in|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?(\\w+)\\s+(\\w+)\\s*(?:\\[\\s*(\\d+)\\s*\\])?");
	private static final String[] TYPES = { "float", "vec2", "vec3", "vec4", "mat2", "mat3", "mat4", "int", "bool", "sampler2D", "samplerCube" };
	private static final int[] TYPE_CODES = { 0x1406, 0x8B50, 0x8B51, 0x8B52, 0x8B5A, 0x8B5B, 0x8B5C, 0x1404, 0x8B56, 0x8B5E, 0x8B60 };

	private final String version;
	private int nextId = 1;
	private final Map<Integer, Boolean> vertexShader = new HashMap<>();
	private final Map<Integer, String> source = new HashMap<>();
	private final Map<Integer, List<Integer>> attached = new HashMap<>();

	private GlStandIn(String version)
	{
		this.version = version;
	}

	/** A GL of the given interface (GL20, GL30, EGL's GL10) reporting the given version, e.g. "OpenGL ES 2.0". */
	public static <T> T create(Class<T> type, String version)
	{
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new GlStandIn(version)));
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] a)
	{
		String name = m.getName();
		Class<?> r = m.getReturnType();
		if (m.getDeclaringClass() == Object.class)
			return name.equals("equals") ? proxy == a[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "GL stand-in";
		if ((name.startsWith("glGen") && !name.startsWith("glGenerate")) || name.startsWith("glCreate"))
		{
			if (r == int.class)
			{
				if (name.equals("glCreateShader")) vertexShader.put(nextId, (Integer) a[0] == 0x8B31);
				return nextId++;
			}
			for (int i = 0; i < (Integer) a[0]; i++)
				if (a[1] instanceof IntBuffer) ((IntBuffer) a[1]).put(((IntBuffer) a[1]).position() + i, nextId++);
				else ((int[]) a[1])[(Integer) a[2] + i] = nextId++;
			return null;
		}
		switch (name)
		{
		case "glShaderSource": source.put((Integer) a[0], (String) a[1]); return null;
		case "glAttachShader": attached.computeIfAbsent((Integer) a[0], k -> new ArrayList<>()).add((Integer) a[1]); return null;
		case "glGetShaderiv": answer(a[2], (Integer) a[1] == 0x8B81 ? 1 : 0); return null; // GL_COMPILE_STATUS
		case "glGetProgramiv":
			int p = (Integer) a[1];
			answer(a[2], p == 0x8B82 || p == 0x8B83 ? 1 : p == 0x8B89 ? declared(a[0], true).size() : p == 0x8B86 ? declared(a[0], false).size() : 0);
			return null;
		case "glGetActiveAttrib":
		case "glGetActiveUniform":
			String[] d = declared(a[0], name.endsWith("Attrib")).get((Integer) a[1]);
			answer(a[2], d[2] == null ? 1 : Integer.parseInt(d[2]));
			int t = java.util.Arrays.asList(TYPES).indexOf(d[0]);
			answer(a[3], t < 0 ? 0x1406 : TYPE_CODES[t]);
			return d[1] + (d[2] == null ? "" : "[0]");
		case "glGetAttribLocation":
		case "glGetUniformLocation":
			List<String[]> all = declared(a[0], name.contains("Attrib"));
			for (int i = 0; i < all.size(); i++)
				if (all.get(i)[1].equals(a[1]) || (all.get(i)[1] + "[0]").equals(a[1])) return i;
			return -1;
		case "glGetIntegerv":
			int q = (Integer) a[0];
			answer(a[1], q == 0x0D33 || q == 0x84E8 || q == 0x851C || q == 0x0D3A ? 4096 : q == 0x8B4D ? 32 : q == 0x8872 || q == 0x8869 || q == 0x8B4C || q == 0x8DFC ? 16 : q == 0x8DFB || q == 0x8DFD ? 256 : 0);
			return null;
		case "glCheckFramebufferStatus": return 0x8CD5; // GL_FRAMEBUFFER_COMPLETE
		case "glGetString":
			int s = (Integer) a[0];
			return s == 0x1F02 ? version + " stand-in" : s == 0x8B8C ? "OpenGL ES GLSL ES 1.00" : s == 0x1F03 ? "" : "GL stand-in (draws nothing)";
		}
		return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? 0L : r == float.class ? 0f : r == String.class ? "" : null;
	}

	private static void answer(Object buffer, int value)
	{
		if (buffer instanceof IntBuffer) ((IntBuffer) buffer).put(((IntBuffer) buffer).position(), value);
	}

	/** The attributes (vertex shader's attribute/in) or uniforms of a program: type, name, array size or null */
	private List<String[]> declared(Object program, boolean attributes)
	{
		List<String[]> out = new ArrayList<>();
		for (int shader : attached.getOrDefault((Integer) program, new ArrayList<>()))
		{
			Matcher m = DECL.matcher(source.getOrDefault(shader, "").replaceAll("//.*|(?s)/\\*.*?\\*/", ""));
			while (m.find())
			{
				boolean uniform = m.group(1).equals("uniform");
				if (attributes ? uniform || !vertexShader.getOrDefault(shader, false) : !uniform) continue;
				if (out.stream().noneMatch(e -> e[1].equals(m.group(3))))
					out.add(new String[] { m.group(2), m.group(3), m.group(4) });
			}
		}
		return out;
	}
}
