/*
 * Enforces a per-player playtime limit on a dedicated server. On login, a player's stored seconds
 * are loaded into playerTimes and a boss bar is created. A per-player task then adds one second
 * each second on the server thread, redraws the bar and disconnects the player once the limit is
 * reached. Logout writes the count back and cancels that task. Two repeating background jobs,
 * restarted from the server tick whenever they are absent or finished, flush in-memory times every
 * five minutes and pass the online player list to PlayerDataHandler.updateSleepingPlayers every
 * minute. Operator commands under /Time edit limits, rest time and player times through
 * JsonConfigHandler and PlayerDataHandler.
 */
package com.prinevex.timemod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.ftb.mods.ftbranks.api.FTBRanksAPI;
import dev.ftb.mods.ftbranks.api.Rank;
import dev.ftb.mods.ftbranks.impl.FTBRanksAPIImpl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@Mod("timemod")
public class TimeMod {
    /**
     * Four-thread pool holding one repeating per-second task per online player; those tasks only
     * hand their work to the server thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
    /**
     * Single thread shared by both periodic jobs and by the one-shot PlayerDataHandler calls from
     * commands and login, so these calls run one after another off the server thread.
     */
    private static final ScheduledExecutorService schedulerone = Executors.newScheduledThreadPool(1);
    /**
     * Keyed by player UUID so that logout can find and cancel that player's per-second task.
     */
    private static final ConcurrentHashMap<UUID, ScheduledFuture<?>> playerTasks = new ConcurrentHashMap<>();
    /**
     * Seconds played so far by each online player, keyed by UUID; the limit minus this value is
     * the remaining time shown on the boss bar.
     */
    private static final ConcurrentHashMap<UUID, Integer> playerTimes = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, ServerBossEvent> bossBars = new ConcurrentHashMap<>();
    /**
     * Handle of the one-minute job, null until the first server tick starts it.
     */
    private static ScheduledFuture<?> task2;
    /**
     * Handle of the five-minute save job, null until the first server tick starts it.
     */
    private static ScheduledFuture<?> task;

    /**
     * Loads the JSON config before registering the listeners that read it.
     */
    public TimeMod() {
        this.setup();
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onPlayerJoin);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLeave);
        NeoForge.EVENT_BUS.addListener(this::onPlayerChangeDimension);
        NeoForge.EVENT_BUS.addListener(TimeMod::onServerTick);
    }
    /**
     * Checked after every tick, so a job that was never started, or whose future ended because a
     * run threw an exception, is scheduled again on the next tick.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        if(task== null || task.isDone() || task.isCancelled()){
            starttask();
        }
        if(task2== null || task2.isDone() || task2.isCancelled()){
            starttask2();
        }
    }
    private static void starttask(){
    // After a five-minute delay and then every five minutes, each in-memory time is written under
    // the player's profile name, looked up from the UUID in the current server's player list.
    task = schedulerone.scheduleAtFixedRate(()-> {
        playerTimes.forEach((key, value) -> {
            String name = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(key).getGameProfile().getName();
            PlayerDataHandler.setTime(name, value);
        });
    }, 5, 5, TimeUnit.MINUTES);
    }
    private static void starttask2(){
        // The ArrayList copy gives updateSleepingPlayers a fixed list, since it runs on the
        // background thread while the server may change the live player list.
        task2 = schedulerone.scheduleAtFixedRate(()-> {
            PlayerDataHandler.updateSleepingPlayers(new ArrayList<>(ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()));
        }, 1, 1, TimeUnit.MINUTES);
    }
    private void setup() {
        // The FML config directory is passed as a File to JsonConfigHandler, which loads its
        // settings from there.
        Path configDir = FMLPaths.CONFIGDIR.get();
        JsonConfigHandler.loadConfig(configDir.toFile());

    }

    /**
     * Runs the given text as a command from a server source at permission level 4, with feedback
     * suppressed; a leading slash is accepted or left off.
     */
    public static void executeCommandAsServer(MinecraftServer server, String command) {
        // Obtener el CommandSource del servidor
        CommandSourceStack source = server.createCommandSourceStack()
                .withSuppressedOutput() // Opcional: evita que el comando produzca salida en el chat
                .withPermission(4); // Máximos permisos (nivel de operador)

        // Ejecutar el comando
        server.getCommands().performPrefixedCommand(source, command);
    }
        public static void commandsFTB(CommandDispatcher<CommandSourceStack> dispatcher) {
            // Brigadier merges this literal with the one registered in register, so setRankLimit
            // joins the same /Time tree.
            dispatcher.register(Commands.literal("Time")
                    .requires(source -> source.hasPermission(2)) // Nivel de permiso 2 (operadores)
                    .then(Commands.literal("setRankLimit")        // /Time setRankLimit rank hh mm ss
                            .then(Commands.argument("rank", StringArgumentType.string())
                                    .suggests((context, builder) -> suggestRanks(builder))
                                    .then(Commands.argument("horas", IntegerArgumentType.integer(0))
                                            .then(Commands.argument("minutos", IntegerArgumentType.integer(0, 59))
                                                    .then(Commands.argument("segundos", IntegerArgumentType.integer(0, 59))
                                                            .executes(ctx -> {
                                                                int horas = IntegerArgumentType.getInteger(ctx, "horas");
                                                                int minutos = IntegerArgumentType.getInteger(ctx, "minutos");
                                                                int segundos = IntegerArgumentType.getInteger(ctx, "segundos");
                                                                String rank = StringArgumentType.getString(ctx, "rank");
                                                                // Same conversion as the other time commands: for
                                                                // example, 1 30 15 gives 3600 + 1800 + 15 = 5415
                                                                // seconds, stored as that rank's limit.
                                                                int tiempoTotalSegundos = (horas * 3600) + (minutos * 60) + segundos;
                                                                JsonConfigHandler.addRanklimit(rank, tiempoTotalSegundos);
                                                                return 1;
                                                            })))))));

    }

    private static CompletableFuture<Suggestions> suggestRanks(SuggestionsBuilder builder) {
        // Offers the id of every rank known to the ranks manager as tab completions for the rank
        // argument.
        return SharedSuggestionProvider.suggest(FTBRanksAPI.manager().getAllRanks().stream().map(Rank::getId), builder);
    }
    private static CompletableFuture<Suggestions> suggestPlayers(SuggestionsBuilder builder) {
        // Obtener todos los nombres de los jugadores almacenados en PlayerDataHandler
        return SharedSuggestionProvider.suggest(
                PlayerDataHandler.getPlayerNames(),
                builder
        );
    }
    /**
     * Builds the main /Time command tree; every subcommand inherits the permission level 2
     * requirement.
     */
    public static void register (CommandDispatcher<CommandSourceStack> dispatcher){
        // Comando /Time setLimit hh mm ss
        dispatcher.register(Commands.literal("Time")
                .requires(source -> source.hasPermission(2)) // Nivel de permiso 2 (operadores)
                .then(Commands.literal("setLimit")        // /Time setLimit hh mm ss
                        .then(Commands.argument("horas", IntegerArgumentType.integer(0))
                                .then(Commands.argument("minutos", IntegerArgumentType.integer(0, 59))
                                        .then(Commands.argument("segundos", IntegerArgumentType.integer(0, 59))
                                                .executes(context -> {
                                                    int horas = IntegerArgumentType.getInteger(context, "horas");
                                                    int minutos = IntegerArgumentType.getInteger(context, "minutos");
                                                    int segundos = IntegerArgumentType.getInteger(context, "segundos");
                                                    int tiempoTotalSegundos = (horas * 3600) + (minutos * 60) + segundos;
                                                    // Sets the global limit in seconds, which getlimit
                                                    // uses unless an active rank has its own nonzero
                                                    // limit.
                                                    JsonConfigHandler.setlimit(tiempoTotalSegundos);
                                                    return 1;
                                                })))))
                // Comando /Time setDescanso hh mm ss
                .then(Commands.literal("setDescanso")
                        .then(Commands.argument("horas", IntegerArgumentType.integer(0))
                                .then(Commands.argument("minutos", IntegerArgumentType.integer(0, 59))
                                        .then(Commands.argument("segundos", IntegerArgumentType.integer(0, 59))
                                                .executes(context -> {
                                                    int horas = IntegerArgumentType.getInteger(context, "horas");
                                                    int minutos = IntegerArgumentType.getInteger(context, "minutos");
                                                    int segundos = IntegerArgumentType.getInteger(context, "segundos");
                                                    int tiempoTotalSegundos = (horas * 3600) + (minutos * 60) + segundos;
                                                    // The rest time is used in the disconnect message,
                                                    // where it is reduced by the player's recorded sleep
                                                    // time.
                                                    JsonConfigHandler.setdescanso(tiempoTotalSegundos);
                                                    return 1;
                                                })))))
                // Comando /Time status
                .then(Commands.literal("status")
                        .executes(context -> {
                            // Throws CommandSyntaxException for non-player sources such as the
                            // console, so status works only for players.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Shows the global limit and rest time as h/m/s, with whatever
                            // getRanksLimit returns appended directly after.
                            player.sendSystemMessage(Component.literal("Tiempo de juego: " + formatoTiempo(JsonConfigHandler.getlimit()) + " | " + "Tiempo de descanso: " + formatoTiempo(JsonConfigHandler.getdescanso()) + JsonConfigHandler.getRanksLimit())
                                    .withStyle(style -> style.withColor(0x00FF00)));
                            return 1;
                        }))
                .then(Commands.literal("verJugadores")
                        .executes(context -> {
                            // The player is resolved inside the background task, so for a
                            // non-player source the exception is swallowed and nothing is sent.
                            schedulerone.schedule(() -> {
                                try {
                                    PlayerDataHandler.checkallplayers(context.getSource().getPlayerOrException());
                                } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                                    // Manejar la excepción silenciosamente
                                }
                            }, 0, TimeUnit.SECONDS);
                            return 1;
                        }))
                .then(Commands.literal("modTime")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .suggests((context, builder) -> suggestPlayers(builder))
                                .then(Commands.argument("horas", IntegerArgumentType.integer(0))
                                        .then(Commands.argument("minutos", IntegerArgumentType.integer(0, 59))
                                                .then(Commands.argument("segundos", IntegerArgumentType.integer(0, 59))
                                                        .executes(context -> {
                                                            int tiempoJugado;
                                                            int horas = IntegerArgumentType.getInteger(context, "horas");
                                                            int minutos = IntegerArgumentType.getInteger(context, "minutos");
                                                            int segundos = IntegerArgumentType.getInteger(context, "segundos");
                                                            String name = StringArgumentType.getString(context, "name");

                                                            int tiempoTotalSegundos = (horas * 3600) + (minutos * 60) + segundos;
                                                            // Times are stored as seconds played, so the typed
                                                            // value is the time to leave remaining. For example,
                                                            // with a 7200 s limit, 0 30 0 stores 7200 - 1800 =
                                                            // 5400 played, which leaves 1800 s.
                                                            tiempoJugado = JsonConfigHandler.getlimit() - (tiempoTotalSegundos);
                                                            for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
                                                                // Exact, case-sensitive name match; for an online
                                                                // player the rank-aware limit replaces the global
                                                                // one in the subtraction.
                                                                if (player.getGameProfile().getName().equals(name)) {
                                                                    tiempoJugado = getlimit(player) - (tiempoTotalSegundos);
                                                                    // Updating the in-memory counter too keeps the next
                                                                    // per-second tick and the logout save from bringing
                                                                    // back the old count.
                                                                    playerTimes.put(player.getUUID(), tiempoJugado);
                                                                }
                                                            }
                                                            // Persisted whether or not the player is online.
                                                            PlayerDataHandler.setTime(name, tiempoJugado);
                                                            return 1;
                                                        }))))))
                .then(Commands.literal("removePlayer")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .suggests((context, builder) -> suggestPlayers(builder))
                                .executes(context -> {
                                    // The name argument is read inside the task from the captured
                                    // command context, on the background thread.
                                    schedulerone.schedule(() -> {
                                        PlayerDataHandler.removePlayer(StringArgumentType.getString(context, "name"));
                                    }, 0, TimeUnit.SECONDS);
                                    return 1;
                                })))
                .then(Commands.literal("verTareas")
                        .executes(ctx ->{
                            // Each job is reported as two booleans, "not cancelled" and "not
                            // done"; "true true" means the job is still repeating.
                            if(task != null){
                                ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal("task " + !task.isCancelled() + " "+ !task.isDone()));
                            }else {
                                ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal("task no iniciada"));
                            }
                            if(task2 != null){
                                ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal("task2 " + !task2.isCancelled() + " "+ !task2.isDone()));
                            }else {
                                ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal("task2 no iniciada"));
                            }
                            return 1;
                        })));
    }
    public void onRegisterCommands(RegisterCommandsEvent event) {
        TimeMod.register(event.getDispatcher());
        // setRankLimit is registered only when ftbranks is loaded, because rank suggestions and
        // lookups go through its API.
        if (ModList.get().isLoaded("ftbranks")) {
            TimeMod.commandsFTB(event.getDispatcher());
        }
    }

    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Tracking runs only on a dedicated server; in singleplayer the player just receives a
            // message.
            if (player.getServer() != null && player.getServer().isDedicatedServer()) {
                // Queued with no delay on the background thread; the read of the stored time just
                // below runs on the event thread and does not wait for it.
                schedulerone.schedule(() -> {
                    PlayerDataHandler.addOrUpdatePlayer(player.getGameProfile().getName(), 0);
                }, 0, TimeUnit.SECONDS);
                UUID uuid = player.getUUID();
                playerTimes.put(uuid, PlayerDataHandler.getPlayerTime(player.getGameProfile().getName()));
                bossBars.put(uuid, new ServerBossEvent(Component.literal("Time"), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS));
                bossBars.get(uuid).addPlayer(player);
                // Starts after one second and repeats each second; server.execute moves the work
                // to the server thread, so the boss bar and connection are only touched there.
                ScheduledFuture<?> task = scheduler.scheduleAtFixedRate(() -> {
                    player.getServer().execute(() -> {
                        // The limit is recomputed every second, so rank changes and setLimit take
                        // effect during a running session.
                        int limit = getlimit(player);
                        playerTimes.compute(uuid, (k, nowTime) -> nowTime + 1);
                        ServerBossEvent bossbar = bossBars.get(uuid);
                        bossbar.setName(Component.literal("Tiempo: " + formatoTiempo(limit - playerTimes.get(uuid))).withStyle(style -> style.withColor(0xFFC040)));
                        // The bar shows the fraction of time left: with limit 7200 and 5400 played
                        // it is 1800 / 7200 = 0.25. The float cast comes before the division so
                        // the fraction is not truncated to 0.
                        bossbar.setProgress((float) (limit - playerTimes.get(uuid)) / limit);
                        // The red check comes after this one, so at 1800 s or less remaining red
                        // overrides yellow; nothing in this task sets the bar back to green.
                        if ((limit - playerTimes.get(uuid)) <= 3600) { // Si cambia el bosbar de verde a amarillo cuando falte 1 hora del limite de tiempo
                            bossbar.setColor(BossEvent.BossBarColor.YELLOW);
                        }
                        if ((limit - playerTimes.get(uuid)) <= 1800) { // Si cambia el bosbar de amarillo a rojo cuando falte 0.5 hora del limite de tiempo
                            bossbar.setColor(BossEvent.BossBarColor.RED);
                        }
                        // The player is kicked once seconds played reach or pass the limit. The
                        // message shows the rest time minus the player's recorded sleep time.
                        if (limit <= playerTimes.get(uuid)) {
                            player.connection.disconnect(Component.literal("Has alcanzado el limite de horas, regresa en: " + formatoTiempo(JsonConfigHandler.getdescanso() - (PlayerDataHandler.getsleepTime(player.getGameProfile().getName())))).withStyle(style -> style.withColor(0xFF0000)));
                        }
                    });
                }, 1, 1, TimeUnit.SECONDS);
                // This local task shadows the static field of the same name; only playerTasks
                // keeps it for cancellation on logout.
                playerTasks.put(uuid, task);
            }else {
                player.sendSystemMessage(Component.literal("Time Limit not available in singleplayer").withStyle(style -> style.withColor(0xFF0000)));
            }
        }
    }

    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Mirrors the dedicated-server check at login, so singleplayer sessions leave no state
            // to clean up.
            if(player.getServer().isDedicatedServer()){
            UUID uuid = player.getUUID();
            // Saves the count under the profile name before the in-memory state for that UUID is
            // dropped.
            PlayerDataHandler.setTime(player.getGameProfile().getName(), playerTimes.get(uuid));
            bossBars.remove(uuid);
            playerTimes.remove(uuid);
            ScheduledFuture<?> task = playerTasks.remove(uuid);
            if (task != null) {
                // cancel(true) stops any further per-second runs for this player.
                task.cancel(true);
            }}
        }
    }

    public void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if(player.getServer().isDedicatedServer()){
            UUID uuid = player.getUUID();
            // Removing and re-adding the player to the bar sends it to the client again after the
            // dimension change.
            bossBars.get(uuid).removePlayer(player);
            bossBars.get(uuid).addPlayer(player);
        }}
    }

    /**
     * Splits a second count into parts: 5415 gives 1h 30m 15s. Negative input gives negative
     * parts, for example -75 gives 0h -1m -15s.
     */
    public static String formatoTiempo(int totalSegundos) {
        int horas = totalSegundos / 3600;
        int minutos = (totalSegundos % 3600) / 60;
        int segundos = totalSegundos % 60;
        return horas + "h " + minutos + "m " + segundos + "s";
    }
    /**
     * Starts from the global limit. When ftbranks is loaded, each active rank with a nonzero
     * configured limit replaces it, so the last such rank in getAllRanks order decides. A rank
     * limit of 0 means no override.
     */
    public static int getlimit(ServerPlayer player){
        int limit = JsonConfigHandler.getlimit();
        if (ModList.get().isLoaded("ftbranks")){
            for(Rank rank: FTBRanksAPIImpl.manager.getAllRanks()){
                if (rank.isActive(player)){
                    limit =JsonConfigHandler.getRanklimit(rank.getId()) != 0 ? JsonConfigHandler.getRanklimit(rank.getId()):limit;
                }
            }
            return limit;
        }else {
            return limit;
        }
    }
}
